/*
 * Brightness screen: the SeekBar's progress is applied live as this window's screenBrightness, and
 * a text label shows the progress while dragging and on release.
 */
package cm.hetao.anlubao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

public class SetActivity extends BaseActivity {

	private SeekBar msbLight;
	private TextView mtxtLightNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//利用MyApplication的集合，管理Activity关闭
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set);
		setStyle(STYLE_BACK);
		setCaption("调节亮度");
		
		findView();
	}

	private void findView() {
		msbLight = (SeekBar) findViewById(R.id.sbLight);
		msbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mtxtLightNum.setText("aaa"+seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
			{
				mtxtLightNum.setText("bbb"+seekBar.getProgress());
			    set(SetActivity.this, progress);
			}
	     });
		// The listener reads this field only when a callback fires, so binding it after
		// registration works as long as no callback comes first.
		mtxtLightNum = (TextView) findViewById(R.id.txtLightNum);
	}
	
	public void set(Activity activity, int light)
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dividing by 255 maps progress onto the 0 to 1 range of screenBrightness: 0 gives 0.0,
		// 128 about 0.502, and 255 gives 1.0. The value applies to this activity's window only,
		// not to the system setting.
		lp.screenBrightness = light*(1/255F);
		activity.getWindow().setAttributes(lp);
	}

}
