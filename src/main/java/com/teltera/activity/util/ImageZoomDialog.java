/*
 * Loads the image named by the intent's img_url extra on a worker thread, shows it with pinch
 * zoom, and lets the user save it. The worker passes its result back through a Handler created on
 * the UI thread. That handler sets the bitmap field that the save button later writes out. The
 * save button is revealed only after a successful load, and a failed load closes the screen.
 */
package com.teltera.activity.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teltera.activity.AppContext;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.util.ImageUtils;
import com.teltera.util.KiteUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageZoomDialog extends BaseActionbarActivity {

	private ImageView imgView;
	private Button btnClose;
	private Button btnSave;
	private Bitmap bitmap;
	private PhotoViewAttacher mAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.image_zoom_dialog;
	}

	private void initView() {
		imgView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				try {
					String path = ((AppContext) getApplication()).getSaveImagePath();
					// Writes a JPEG at quality 100 under the app's save path, with a name from
					// getTempFileName. Any failure ends in a toast and is not rethrown.
					ImageUtils.saveImageToSD(ImageZoomDialog.this,path + ImageUtils.getTempFileName() + ".jpg", bitmap, 100);
					KiteUtils.showShortToast(ImageZoomDialog.this, "保存成功");
				} catch (Exception e) {
					e.printStackTrace();
					KiteUtils.showShortToast(ImageZoomDialog.this, "保存失败");
				}
			}
		});
		btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		// 获得URL
		final String imgURL = getIntent().getStringExtra("img_url");
		final String ErrMsg = getString(R.string.msg_load_image_fail);
		// 启动线程独立完成网络数据获取
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Success requires what 1 and a non-null bitmap. A null bitmap and an exception
				// (what -1) both show the error and finish the activity.
				if (msg.what == 1 && msg.obj != null) {
					bitmap = ((Bitmap) msg.obj);
					imgView.setImageBitmap(bitmap);
					// The zoom attacher is created only after the bitmap is set, so it wraps the
					// loaded image.
					mAttacher = new PhotoViewAttacher(imgView);
					btnSave.setVisibility(View.VISIBLE);
				} else {
					KiteUtils.showShortToast(ImageZoomDialog.this, ErrMsg);
					finish();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// A null load result skips the redraw but is still sent with what 1, and the
				// handler's null check rejects it.
				Message msg = new Message();
				try {
					Bitmap bmp = KiteImageLoader.getInstance().loadSync(imgView.getContext(), imgURL, ImageType.HTML, false);
					if (bmp != null) {
						bmp = ImageUtils.reDrawBitMap(ImageZoomDialog.this, bmp);
					}

					msg.what = 1;
					msg.obj = bmp;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

}
