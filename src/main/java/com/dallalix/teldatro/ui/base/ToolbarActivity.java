/*
 * Base activity for screens with a toolbar. initConfig sets the subclass's layout and finds the
 * app bar, toolbar and custom title view. When both toolbar and app bar exist, it installs the
 * toolbar as the action bar, with a back icon, title view and sort icon chosen by overridable
 * hooks. Title changes are mirrored into the custom title view, back navigation finishes only when
 * canFinishOnBack allows, and toggleToolbar slides the app bar out of view and back.
 */
package com.dallalix.teldatro.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dallalix.teldatro.R;

public abstract class ToolbarActivity extends BaseActivity {
	
    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected AppCompatCheckedTextView toolbarTitle;
    protected boolean toolbarHidden = false;

    //布局文件Id
    protected abstract int getLayoutId();
    
    @Override
    protected void initConfig() {
    	// super.initConfig runs before setContentView, so the layout is not yet set while it runs.
    	super.initConfig();
        setContentView(getLayoutId());
        appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (AppCompatCheckedTextView) findViewById(R.id.toolbar_title);
        if (toolbar != null && appBarLayout != null) {
        	toolbar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onToolbarClick();
				}
			});
            // The toolbar's title is emptied and the action-bar title hidden below, so only
            // toolbarTitle shows text, fed by onTitleChanged.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            
            if (showBackButton()) {
            	if (actionBar != null) {
            		if ("com.dallalix.teldatro.trendy".equals("com.dallalix.ovoparkzyy")) {
            			actionBar.setDisplayHomeAsUpEnabled(true);
            		} else {
                		// The back icon finishes the activity with any exit transition only when
                		// canFinishOnBack returns true.
                		toolbar.setNavigationIcon(R.drawable.back_selector);
                		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
    						@Override
    						public void onClick(View v) {
    							boolean isf = canFinishOnBack();
    							if (isf) {
    								ActivityCompat.finishAfterTransition(ToolbarActivity.this);
    							}
    						}
    					});
            		}
            	}
            	
			}
            if (showTitle()) {
            	if (actionBar != null && toolbarTitle != null) {
            		actionBar.setDisplayShowTitleEnabled(false);
            		toolbarTitle.setVisibility(View.VISIBLE);
            		if (hasTitleSortIcon()) {
            			toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            	                R.drawable.issue_sort_down, 0);
            		}
            	}
			}
           
            // 兼容5.0系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists from API 21, hence the version check.
                appBarLayout.setElevation(10.6f);
            }
        }
    }

    public void onToolbarClick() {
    }
    /*
    	有返回按钮
	*/
    public boolean showBackButton() {
    	return true;
    }
    /*
    	有标题
	*/
    public boolean showTitle() {
    	return true;
    }
    
    public boolean hasTitleSortIcon() {
    	return false;
    }

    public boolean canFinishOnBack() {
    	return true;
    }
    
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setText(title);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean isf = false;
        // The home item is reported as handled even when canFinishOnBack refuses; other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            
            isf = canFinishOnBack();
            if (isf) {
				ActivityCompat.finishAfterTransition(this);
			}
        } else {
        	return super.onOptionsItemSelected(item);
        }
        return true;
    }

    protected void setToolbarAlpha(float alpha) {
        // Uses appBarLayout directly, so the layout must contain app_bar_layout.
        appBarLayout.setAlpha(alpha);
    }

    protected void toggleToolbar() {
        // Hiding animates to minus the bar's height, for example -168 px for a 168 px bar. The end
        // listener reads toolbarHidden, which is already true by then, so the bar turns GONE only
        // after the slide finishes. Showing sets VISIBLE at once so the slide back to 0 can be
        // seen, and its end listener finds the flag false and leaves the bar visible.
        appBarLayout.animate()
                .translationY(toolbarHidden ? 0 : -appBarLayout.getHeight())
                .setInterpolator(new DecelerateInterpolator(2))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (toolbarHidden) {
                            appBarLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
        toolbarHidden = !toolbarHidden;
        if (!toolbarHidden) {
            appBarLayout.setVisibility(View.VISIBLE);
        }
    }
}
