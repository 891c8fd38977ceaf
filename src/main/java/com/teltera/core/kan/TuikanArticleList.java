/*
 * Article list for a single kan, which also carries that kan's own data when the response includes
 * it. The error factories return plain SourceArticleList instances, which have no kan.
 */
package com.teltera.core.kan;

import com.teltera.core.article.ArticleList;
import com.teltera.core.source.SourceArticleList;
import com.teltera.util.Constants;

import org.json.JSONObject;

public class TuikanArticleList extends ArticleList{

    private static final long serialVersionUID = 6660402821165463103L;
    
    /**
     * Delegates to getDefaultErrorList_2 and widens the result to ArticleList.
     */
    public static ArticleList getDefaultErrorList()
    {
        return getDefaultErrorList_2();
    }
    
    public static SourceArticleList getDefaultErrorList_2()
    {
        return new SourceArticleList(ERROR_SHIT,Constants.ERROR_MESSAGE_SHIT);
    }
    
    public static SourceArticleList getBadNetWorkList()
    {
        return new SourceArticleList(ERROR_BAD_NETWORK,Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    
    public TuikanArticleList(){ super(); }
    

    public TuikanArticleList(int code, String error) {
        super(code, error);
    }

    public TuikanArticleList(Throwable e, String result) {
        super(e, result);
    }

    /**
     * The kan field's initializer runs after super(result) returns and before this body, so the
     * assignment here is not overwritten. The kan is replaced only when the inherited isSuccess is
     * true and a "kan" object is present.
     */
    public TuikanArticleList(JSONObject result) throws Exception {
        super(result);
        if(isSuccess()&&result.has("kan"))
        {
            kan=new Tuikan(result.getJSONObject("kan"));
        }
    }
    
    /**
     * Starts as an empty Tuikan, so getKan returns a non-null object after any constructor unless
     * setKan is given null.
     */
    private Tuikan kan=new Tuikan();
    
    public Tuikan getKan() {
        return kan;
    }

    public void setKan(Tuikan kan) {
        this.kan = kan;
    }
    
    
}
