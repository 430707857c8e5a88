/*
 * Shows a score screen built from a fixed layout. onCreate inflates the layout first, because
 * initTitle looks the title bar up in it. The bar takes the user's color and a back image, and
 * tapping its left area finishes the activity. initContent is called after the title setup.
 */
package com.ixbeto.DTabSpec;

import android.os.Bundle;
import android.view.View;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jindu.R;

/*************学分**************/
public class PScoreActivity extends MyActivity
{

	public final void initTitle()
	{
		LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
		lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserColor());
		lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PScoreActivity.this.finish();
			}
		});
	}

	public final void initContent()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pscore);

		this.initTitle();
		this.initContent();
	}

}
