/*
 * Shows two tabs in a TabHost and styles the selected tab with the bg_header background and white
 * text, and the other tab with a white background and black text. findtabViews sets up the host,
 * adds tabs bound to the content ids tab1 and tab2, and sizes each indicator to 40dp. It then
 * paints tab 0 as selected. onTabChangedListener repaints every indicator on each switch, based on
 * getCurrentTab. Both use the tabWidget and tabHost fields, which findtabViews must fill before
 * any tab change.
 */
package cm.hetao.anlubao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cm.hetao.anlubao.MyApplication;
import cm.hetao.anlubao.R;

import com.lanravex.util.Tools;

/**
 * 
 * 使用说明
 */
public class InstructionsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_instructions);
		setCaption("使用说明");
		setStyle(BaseActivity.STYLE_BACK);
		findtabViews();
	}

	private TabWidget tabWidget = null;

	private TabHost tabHost = null;

	@SuppressLint("ResourceAsColor")
	private void findtabViews()
	{
		tabHost = (TabHost) findViewById(R.id.tabhost);

		// A TabHost found by id outside a TabActivity needs setup() before addTab can be called.
		tabHost.setup();

		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("功能说明").setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("产品介绍").setContent(R.id.tab2));

		tabHost.setOnTabChangedListener(new onTabChangedListener());

		tabWidget = tabHost.getTabWidget();

		// 40dp is converted to pixels for the screen density, so the tab height looks the same on
		// any display.
		int mheight = Tools.dip2px(mContext, 40);

		for (int i = 0; i < tabWidget.getChildCount(); i++)
		{
			tabWidget.getChildAt(i).getLayoutParams().height = mheight;
			View view = tabWidget.getChildTabViewAt(i);
			view.getLayoutParams().height = mheight;
			TextView tv = (TextView) view.findViewById(android.R.id.title);
			tv.setTextSize(18);
			// This black is a default; the branch below sets the final color for each tab.
			tv.setTextColor(getResources().getColorStateList(android.R.color.black));

			View v = tabWidget.getChildAt(i);
			// Tab 0 is painted as selected because the first tab added becomes the current tab.
			if (i == 0)
			{
				v.setBackgroundResource(R.color.bg_header);
				tv.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				v.setBackgroundResource(R.color.white);
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	public class onTabChangedListener implements TabHost.OnTabChangeListener
	{

		@Override
		public void onTabChanged(String tabId)
		{
			for (int i = 0; i < tabWidget.getChildCount(); i++)
			{
				TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);

				// Matches by index, so the indicator order must follow the order in which the tabs
				// were added.
				if (tabHost.getCurrentTab() == i)
				{
					tabWidget.getChildAt(i).setBackgroundResource(R.color.bg_header);
					tv.setTextColor(getResources().getColor(R.color.white));
				}
				else
				{
					tabWidget.getChildAt(i).setBackgroundResource(R.color.white);
					tv.setTextColor(getResources().getColor(R.color.black));
				}
			}
		}
	}
}
