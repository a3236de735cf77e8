/*
 * Full-screen image viewer that closes on a tap on the image, a touch not consumed by a view, or
 * Back. The frompic extra chooses the source. 1, the default, treats imageUrl as a local file
 * path. Any other value looks for a downloaded copy named after the URL and falls back to fetching
 * IMAGE_HOST plus imageUrl. A network load runs on a worker thread that stores the result in the
 * bitmap field and posts message 1 or 101 to a main-thread Handler. That Handler is the only place
 * a network result reaches the view.
 */
package cm.hetao.anlubao.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

import com.lanravex.util.ImageUtil;
import com.lanravex.util.Tools;

/**
 * 全屏显示本地或网络图片，点击关闭
 */
public class ShowPicZoomActivity extends BaseActivity {
	Context mContext = this;
	String imageUrl,imagePath,bigUrl,imageName;
	/**
	 * Filled from Tools.checkNet in onCreate; a value above zero allows the network fallback.
	 */
	int netStatus = 0;
	int frompic = 1;

	int window_width, window_height;

	/**
	 * Written by the loader thread and read by the handler after message 1; sending that message
	 * hands the bitmap to the UI thread.
	 */
	private Bitmap bitmap;

	private ImageView imageView;
	
	/**
	 * Created on the UI thread, so handleMessage runs there. Every message hides the loading view.
	 * Message 1 also sets the image, and 101 shows an error toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1:
				imageView.setImageBitmap(bitmap);
				mLoading.done();
				break;
			case 101:
				Toast.makeText(mContext, "读取远程图片错误!", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//利用MyApplication的集合，管理Activity关闭
		MyApplication.getInstance().addActivity(this);
		// requestWindowFeature has to be called before setContentView, so the no-title and
		// full-screen setup comes before the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_show_pic_zoom);
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setOnClickListener(new clicked());
		// With frompic 1 (also the value when the extra is absent), imageUrl is used directly as a
		// file path. With any other value, the local path is ImageUtil.getDownloadImagePath() plus
		// ImageUtil.getImageName(imageUrl), and bigUrl is IMAGE_HOST followed by imageUrl. bigUrl
		// is set only in that branch.
		frompic = getIntent().getIntExtra("frompic", 1);
		imageUrl = getIntent().getStringExtra("imageUrl");

	
		imageName = ImageUtil.getImageName(imageUrl);
		if(frompic == 1)
		{
			imagePath = imageUrl;
		}
		else
		{
			imagePath = ImageUtil.getDownloadImagePath() + imageName;
			bigUrl = MyApplication.IMAGE_HOST+imageUrl;
		}		
		// Network state is read once here, before deciding whether a missing file may be fetched.
		netStatus = Tools.checkNet(this);
		showLocalImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes closes the activity on its first event.
		finish();
		return false;
	}

	public class clicked implements View.OnClickListener {
		public void onClick(View v) {
			// Closes the viewer only for clicks on imageView.
			if (v.getId() == imageView.getId()) {
				finish();
			}
		}
	}
	
	private void showLocalImage() {
		// An existing file wins over the network. With no file and no network only a toast appears
		// and the view stays empty.
		if (ImageUtil.isExist(imagePath)) {
			imageView.setImageBitmap(ImageUtil.getLoacalBitmap(imagePath));
		} else {
			if (netStatus > 0) {
				loadImageFromNet();
			} else {
				Toast.makeText(mContext, "网络连接错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 从网络中读取大图
	 */
	private void loadImageFromNet() {
		// The indicator started here is cleared by the handler when message 1 or 101 arrives.
		mLoading.start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception from getHttpBitmap is turned into message 101; message 1 is sent
				// only after getHttpBitmap returns.
				try {
					bitmap = ImageUtil.getHttpBitmap(bigUrl);
					handler.obtainMessage(1).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(101).sendToTarget();
				}
			}
		}).start();

	}
	private final class TouchListener implements View.OnTouchListener {
		/** 记录是拖拉照片模式还是放大缩小照片模式 */
		private int mode = 0;// 初始状态
		/** 拖拉照片模式 */
		private static final int MODE_DRAG = 1;
		/** 放大缩小照片模式 */
		private static final int MODE_ZOOM = 2;

		/** 用于记录开始时候的坐标位置 */
		private PointF startPoint = new PointF();
		/** 用于记录拖拉图片移动的坐标位置 */
		private Matrix matrix = new Matrix();
		/** 用于记录图片要进行拖拉时候的坐标位置 */
		private Matrix currentMatrix = new Matrix();

		/** 两个手指的开始距离 */
		private float startDis;
		/** 两个手指的中间点 */
		private PointF midPoint;

		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				currentMatrix.set(imageView.getImageMatrix());// 记录ImageView当前的移动位置
				startPoint.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				startDis = distance(event);
				if (startDis > 10f) { // 避免手指上有两个小块的时候，误差进行缩放
					midPoint = mid(event);
					currentMatrix.set(imageView.getImageMatrix());// 记录ImageView当前的缩放倍数
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) 
				{
					float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
					float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
					matrix.set(currentMatrix);// 在没有移动之前的位置基础上进行移动
					matrix.postTranslate(dx, dy);
				} 
				else if (mode == MODE_ZOOM) 
				{
					float endDis = distance(event);// 结束距离
					if (endDis > 10f) 
					{ 
						// 避免手指上有两个小块的时候，误差进行缩放
						float scale = endDis / startDis;// 得到缩放倍数
						matrix.set(currentMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			}
			imageView.setImageMatrix(matrix);
			return true;
		}
		/** 计算两个手指间的距离 */
		private float distance(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			/** 使用勾股定理返回两点之间的距离 */
			return FloatMath.sqrt(x * x + y * y);
		}
		/** 计算两个手指间的中间点 */
		private PointF mid(MotionEvent event) {
			float midX = (event.getX(1) + event.getX(0)) / 2;
			float midY = (event.getY(1) + event.getY(0)) / 2;
			return new PointF(midX, midY);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Back on key down finishes the activity and returns false instead of passing the event
		// on; all other keys and actions go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
