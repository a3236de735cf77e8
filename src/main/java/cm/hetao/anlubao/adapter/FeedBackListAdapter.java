/*
 * Adapts a list of feedback entries to rows that show type, content and creation time. A reply
 * line and a reply time appear only when a reply exists.
 */
package cm.hetao.anlubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cm.hetao.anlubao.R;
import cm.hetao.anlubao.entity.FeedbackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的反馈列表
 */
public class FeedBackListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FeedbackInfo> mList = new ArrayList<FeedbackInfo>();

	public FeedBackListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<FeedbackInfo> list) {
		// A null list becomes empty, so getCount and getView never see null.
		mList = (list != null) ? list : new ArrayList<FeedbackInfo>();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused and fully rewritten below, including the visibility of both
		// reply views.
		if (view == null)
			view = mInflater.inflate(R.layout.item_feedback, parent, false);
		FeedbackInfo info = mList.get(position);
		// A null reply counts as no reply. Any non-empty reply text makes the reply and reply-time
		// views visible; otherwise both are GONE.
		String reply = (info.mreply_content == null) ? "" : info.getreply_content();
		int replyVisible = reply.length() > 0 ? View.VISIBLE : View.GONE;
		((TextView) view.findViewById(R.id.txtType)).setText(info.gettype_text());
		((TextView) view.findViewById(R.id.txtContent)).setText(info.getcontent());
		((TextView) view.findViewById(R.id.txtTime)).setText(info.getcreated());
		TextView txtReply = (TextView) view.findViewById(R.id.txtReply);
		txtReply.setText("回复：" + reply);
		txtReply.setVisibility(replyVisible);
		TextView txtReplyTime = (TextView) view.findViewById(R.id.txtReplyTime);
		txtReplyTime.setText(info.getreply_time());
		txtReplyTime.setVisibility(replyVisible);
		return view;
	}
}
