/*
 * Supplies a fixed showcase highlight point at y 80, 20 pixels left of the window's right edge,
 * never left of x 250.
 */
package com.teltera.activity.util;

import android.graphics.Point;

import com.github.amlcurran.showcaseview.targets.Target;
import com.teltera.util.KiteUtils;

public class ArticleDetailViewTarget implements Target {

    @Override
    public Point getPoint() {
    	int x = KiteUtils.getWindowWidth() - 20;
    	if(x<250){
    		x = 250;
    	}
        return new Point(x, 80);
    }
    

}
