package net.cyratro.android.recaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * List row that a ListView can check (choice modes). The checked state is exposed as
 * state_checked, so a state-list background (selectable_row_background) marks checked rows.
 */
public class SelectableRelativeLayout extends RelativeLayout implements Checkable
{
	private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

	private boolean checked = false;

	public SelectableRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setChecked(boolean checked)
	{
		if (this.checked != checked)
		{
			this.checked = checked;
			// Rebuilds the drawable state through onCreateDrawableState, which updates the background.
			refreshDrawableState();
		}
	}

	@Override
	public void toggle()
	{
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace)
	{
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

		if (checked)
		{
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}

		return drawableState;
	}
}
