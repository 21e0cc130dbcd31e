/*
 * Base activity for screens with a toolbar and optional pull-to-refresh. initConfig sets the
 * subclass's layout and finds the app bar, toolbar and custom title view. Only when both toolbar
 * and app bar exist does it install the toolbar as the action bar, add the back icon, title and
 * sort icon chosen by overridable hooks, and wire the refresh layout. Title changes are copied
 * into the custom title view, back navigation finishes only when canFinishOnBack allows, and
 * toggleToolbar slides the app bar away and back.
 */
package com.dallalix.teldatro.ui.base;

import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.widgets.MultiSwipeRefreshLayout;

public abstract class SwipeBaseActivity extends BaseActivity {

    protected AppBarLayout appBarLayout;
    protected Toolbar toolbar;
    protected AppCompatCheckedTextView toolbarTitle;
    protected MultiSwipeRefreshLayout swipeRefreshLayout;
    protected boolean toolbarHidden = false;

    //布局文件Id
    protected abstract int getLayoutId();

    @Override
    protected void initConfig() {
        // super.initConfig runs before setContentView, so anything it does happens before this
        // layout exists.
        super.initConfig();
        setContentView(getLayoutId());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (AppCompatCheckedTextView) findViewById(R.id.toolbar_title);
        if (toolbar != null && appBarLayout != null) {
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onToolbarClick();
                }
            });
            // The toolbar's own title is emptied and the action-bar title is hidden below, so text
            // appears only in toolbarTitle, which onTitleChanged fills.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (showBackButton()) {
                if (actionBar != null) {
                    if ("com.dallalix.teldatro.trendy".equals("com.dallalix.ovoparkzyy")) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    } else {
                        // The back icon finishes the activity with any exit transition, but only
                        // when canFinishOnBack returns true; subclasses return false to keep the
                        // screen open.
                        toolbar.setNavigationIcon(R.drawable.back_selector);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean isf = canFinishOnBack();
                                if (isf) {
                                    ActivityCompat.finishAfterTransition(SwipeBaseActivity.this);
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
                        toolbarTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.issue_sort_down, 0);
                    }
                }
            }

            // 兼容5.0系统
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setElevation exists from API 21, hence the version check.
                appBarLayout.setElevation(10.6f);
            }
            // Runs only inside the toolbar-and-app-bar branch, so a layout without them leaves
            // swipeRefreshLayout null and setRefreshing does nothing.
            initSwipeRefresh();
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

    /*
    	下拉刷新回调
	*/
    public void onSwipeRefresh() {
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout = (MultiSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_3, R.color.refresh_progress_2,
                    R.color.refresh_progress_1);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onSwipeRefresh();
                }
            });
        }
    }

    /*
    	swipeRefreshLayout 设置刷新状态，停止刷新时延迟执行
	*/
    public void setRefreshing(boolean refreshing) {
        // Stopping is delayed 500 ms while starting is immediate; a stop queued less than 500 ms
        // before a start still hides the spinner when it runs.
        if (swipeRefreshLayout != null) {
            if (!refreshing) {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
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
        // The home item is reported as handled even when canFinishOnBack refuses; every other item
        // goes to the superclass.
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
        // Hiding slides the bar up by its height, for example from 0 to -168 px for a 168 px bar,
        // and showing slides it back to 0. The flag flips after the animation starts, and
        // visibility is set at once, so on hiding the bar turns GONE as the slide begins.
        appBarLayout.animate()
                .translationY(toolbarHidden ? 0 : -appBarLayout.getHeight())
                .setInterpolator(new DecelerateInterpolator(2))
                .start();
        toolbarHidden = !toolbarHidden;
        appBarLayout.setVisibility(toolbarHidden ? View.GONE : View.VISIBLE);
    }
}
