/*
 * Device settings screen that sends commands to a Bluetooth device through Commond. Each control
 * builds a command string with Commond.LightOrSound or Commond.SetNightTime and passes it to
 * SendDataToBlueBooth with the application context. The seek bar sends when it is released, the
 * reset button sends once, toggle 1 sends a different argument for on and off, and toggle 2 sends
 * a light value of 99 only when switched on. The night-time button checks four time fields before
 * sending. onCreate only shows a warning when MyApplication.BLUETOOTH_CONNTENTED is false; the
 * controls are still wired and will still send.
 */
package cm.hetao.anlubao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;
import cm.hetao.anlubao.service.Commond;

public class MachineSetActivity extends BaseActivity
{

	private SeekBar mseekBar1 = null;
	private ToggleButton mToggleButton = null;
	private ToggleButton mToggleButton2 = null;
	private TextView mbutton1 = null;
	private TextView mbtnightok = null;

	private EditText metStartHour = null;
	private EditText metStartMintue = null;
	private EditText metEndHour = null;
	private EditText metEndMintue = null;

	/**
	 * 灯光值
	 */
	private int LightValue = 5;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_machine_set);

		MyApplication.getInstance().addActivity(this);
		setCaption("设备设置");

		setStyle(BaseActivity.STYLE_BACK);

		findViews();

		// 未连接蓝牙时给出提示
		if (!MyApplication.BLUETOOTH_CONNTENTED)
		{
			showToastText("尚未连接蓝牙设备，不能进行后续操作！");
		}
	}

	private class OnSeekBarChangeListenerImp implements SeekBar.OnSeekBarChangeListener
	{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			// Sending only on release means one drag produces one command instead of one per
			// progress step.
			LightValue = seekBar.getProgress();
			int todo = 1;
			String comm = Commond.LightOrSound(todo, LightValue);
			Commond.SendDataToBlueBooth(getApplicationContext(), comm);
		}

	}

	private void findViews()
	{
		mseekBar1 = (SeekBar) findViewById(R.id.seekBar1);

		mbutton1 = (TextView) findViewById(R.id.button1);

		mbtnightok = (TextView) findViewById(R.id.btnightok);

		metStartHour = (EditText) findViewById(R.id.etStartHour);

		metStartMintue = (EditText) findViewById(R.id.etStartMintue);

		metEndHour = (EditText) findViewById(R.id.etEndHour);

		metEndMintue = (EditText) findViewById(R.id.etEndMintue);

		mseekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());

		// 发送复位指令按钮
		mbutton1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int todo = 3;
				// Uses the application context rather than this activity to send, as every control
				// here does.
				String comm = Commond.LightOrSound(todo, 1);
				Commond.SendDataToBlueBooth(getApplicationContext(), comm);
				showToastText("设备复位中...");
			}
		});

		// 发送设置夜间时间指令按钮
		mbtnightok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String sstHour = metStartHour.getText().toString();

				String sstMintue = metStartMintue.getText().toString();

				String sedHour = metEndHour.getText().toString();

				String sedMintue = metEndMintue.getText().toString();

				// Checks run in order: start fields filled, end fields filled, hours 0 to 23,
				// minutes 0 to 59; the first failure shows a toast. No order between start and end
				// is checked, so 22:30 to 6:00 goes out as SetNightTime(22, 30, 6, 0).
				if (!"".equals(sstHour) && !"".equals(sstMintue))
				{
					int h1 = Integer.parseInt(sstHour);

					int m1 = Integer.parseInt(sstMintue);

					if (!"".equals(sedHour) && !"".equals(sedMintue))
					{
						int h2 = Integer.parseInt(sedHour);

						int m2 = Integer.parseInt(sedMintue);

						// The upper bound is exclusive, so an hour of 24 is rejected.
						if (h1 < 24 && h1 >= 0 && h2 < 24 && h2 >= 0)
						{
							if (m1 < 60 && m1 >= 0 && m2 < 60 && m2 >= 0)
							{
								// 发设置夜间时间指令
								String comm = Commond.SetNightTime(h1, m1, h2, m2);
								Commond.SendDataToBlueBooth(getApplicationContext(), comm);
								showToastText("设置设备的夜间范围中...");
							}
							else
							{
								showToastText("分只能在0-60数值范围内");
							}
						}
						else
						{
							showToastText("时只能在0-24数值范围内");
						}
					}
					else
					{
						showToastText("结束时间不能为空");
					}
				}
				else
				{
					showToastText("开始时间不能为空");
				}

			}

		});

		mToggleButton = (ToggleButton) findViewById(R.id.toggleButton1);

		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Both states send the same first argument and differ only in the second: 1 when
				// checked, 2 when unchecked.
				if (isChecked)
				{
					int todo = 2;
					String comm = Commond.LightOrSound(todo, 1);
					Commond.SendDataToBlueBooth(getApplicationContext(), comm);
				}
				else
				{
					int todo = 2;
					String comm = Commond.LightOrSound(todo, 2);
					Commond.SendDataToBlueBooth(getApplicationContext(), comm);
				}
			}
		});

		mToggleButton2 = (ToggleButton) findViewById(R.id.toggleButton2);

		mToggleButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only the checked state sends a command; turning the toggle off sends nothing and
				// leaves LightValue at 99.
				if (isChecked)
				{
					LightValue = 99;
					int todo = 1;
					String comm = Commond.LightOrSound(todo, LightValue);
					Commond.SendDataToBlueBooth(getApplicationContext(), comm);
				}
			}

		});
	}
}
