/*
 * Builds a page shell from one root layout, a title bar plus a content area, and switches that
 * area between a loading view, an error view and the page's real content. Content is placed with
 * setContentView. showContentLoadingPage, showNullContentPage or showNullContentPage2, and
 * hideOtherPage then switch between the three by visibility alone. The title bar starts with its
 * title hidden and is filled through the setTitleStr and setRight methods.
 */
package com.belviria.app.main;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belviria.zsy.R;

/**
 * Class RootViewManager 界面缓冲装载类
 */
public class RootViewManager {
    public final String TAG = "com.wwkh.main.RootViewManager";

    private View mLoadingView;
    private View merrorLayout;    //没有数据是的显示页面
    private ViewGroup contentView;    //用来显示页面的加载等
    private View content;    //用来显示真正的页面
    private ImageView nullErrImageView;//null_errorImg未错误情况下的图标
    /**
     * Its layout inflater creates the state views, the right-hand title views and inflated
     * content; with no container it also receives the root layout.
     */
    private FragmentActivity activity;
    private View titleGroup;
    private TextView title;
    private TextView nullErrView;    //null_error_tip

    /**
     * Either the activity's own content view or a detached view the caller must attach, depending
     * on the constructor path.
     */
    private ViewGroup rootview;

    /**
     * 获得用户得根布局
     *
     * @return
     */
    public ViewGroup getRootView() {
        return rootview;
    }

    /**
     * 界面装载器的接口
     *
     * @param activity
     * @param inflater
     * @param container
     * @return
     */
    public static RootViewManager getRootViewManager(
            FragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        return new RootViewManager(activity, inflater, container);
    }

    /**
     * 封装界面的view如果没有container说明是直接在activity显示的，
     *
     * @param activity
     * @param inflater
     * @param container
     */
    private RootViewManager(FragmentActivity activity, LayoutInflater inflater, ViewGroup container) {
        // With no container, the layout becomes the activity's content view. With one, it is
        // inflated against it with attachToRoot false, so it gets the container's layout params
        // but stays detached for the caller to attach or return.
        this.activity = activity;
        if (container == null) {
            activity.setContentView(R.layout.ph10_allview_root_layout);
            rootview = (ViewGroup) activity.findViewById(R.id.rootview);
        } else {
            rootview = (ViewGroup) inflater.inflate(R.layout.ph10_allview_root_layout, container, false);
        }
        initView();
    }

    private void initView() {
        // The loading and error views are added first and hidden, so any content added later sits
        // after them in the same group.
        contentView = (ViewGroup) rootview.findViewById(R.id.fh_page_content);

        /**添加特有的其他的layout*/
        mLoadingView = activity.getLayoutInflater().inflate(R.layout.ph10_load_onlyprocess, contentView, false);
        merrorLayout = activity.getLayoutInflater().inflate(R.layout.ph10_load_error, contentView, false);
        nullErrView = (TextView) merrorLayout.findViewById(R.id.error_loading_text);
        nullErrImageView = (ImageView) merrorLayout.findViewById(R.id.err_loading_img);
        contentView.addView(mLoadingView);
        contentView.addView(merrorLayout);
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);

        titleGroup = rootview.findViewById(R.id.fh_page_title_group);
        title = (TextView) titleGroup.findViewById(R.id.fh_page_title);
        // The title stays invisible, keeping its space, until setTitleStr is called.
        title.setVisibility(View.INVISIBLE);
    }

    public void setBackClick(View.OnClickListener click) {
        // The back button is shown only once a listener is given through here.
        View left = titleGroup.findViewById(R.id.fh_page_back);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(click);
    }

    //添加标题
    public void setTitleStr(int resid) {
        title.setVisibility(View.VISIBLE);
        title.setText(resid);
    }

    public void setTitleStr(String str) {
        title.setVisibility(View.VISIBLE);
        title.setText(str);
    }

    //标题另外一个自定义
    public void setRightTitleGroupView(int resViewid, View.OnClickListener click) {
        // Earlier views in the right group are removed first, so repeated calls replace rather
        // than stack. The listener covers the whole group.
        ViewGroup rightGroup = (ViewGroup) titleGroup.findViewById(R.id.fh_page_title_right_group);
        rightGroup.removeAllViews();
        activity.getLayoutInflater().inflate(resViewid, rightGroup, true);
        rightGroup.setVisibility(View.VISIBLE);
        rightGroup.setOnClickListener(click);
    }

    //设置标题右侧的文字按钮
    public void setRightButton(String str, View.OnClickListener click) {
        View reightClick = titleGroup.findViewById(R.id.fh_page_title_right_group);
        TextView right = (TextView) titleGroup.findViewById(R.id.fh15_title_right_textview);
        right.setVisibility(View.VISIBLE);
        // The click goes on the whole right group, not only the text view, so the whole group is
        // the tap area.
        reightClick.setOnClickListener(click);

        right.setText(str);
    }

    //设置标题右侧的图片按钮
    public void setRightButton(View.OnClickListener click) {
        View reightClick = titleGroup.findViewById(R.id.fh_page_title_right_group);
        ImageView right = (ImageView) titleGroup.findViewById(R.id.fh20_title_right_imageview);
        right.setVisibility(View.VISIBLE);
        reightClick.setOnClickListener(click);
    }

    public View getTitleGroup() {
        return titleGroup;
    }

    public void HideTitleGroup() {
        titleGroup.setVisibility(View.GONE);
    }

    //修改错误加载的图片
    public void changeErrLoadingImg(int errimgResid) {
        ImageView err_loading_img = (ImageView) merrorLayout.findViewById(R.id.err_loading_img);
        err_loading_img.setImageResource(errimgResid);
    }

    public interface RootViewManagerListener {
        RootViewManager getRootViewManager();
    }

    /**
     * Class onRefreshContentListener
     *
     * 在界面初始化后，所有的界面都没有显示页面，需要显示等界面然后更新数据
     */
    public interface onRefreshContentListener {
        void onRefresh();
    }

    /**
     * Shows the clickable group inside the error layout and sets the text of its
     * error_loading_text view from a string resource.
     */
    public void setErrButtonEvent(int textResid, View.OnClickListener click) {
        View buttonGroup = merrorLayout.findViewById(R.id.error_page_content);
        buttonGroup.setVisibility(View.VISIBLE);
        buttonGroup.setOnClickListener(click);
        TextView err_button_text = (TextView) buttonGroup.findViewById(R.id.error_loading_text);
        err_button_text.setText(textResid);
    }

    /**
     * 获得内容区域的id
     *
     * @return
     */
    public int getRootContentID() {
        // A fixed id, the same for every instance, naming the area that holds the state views and
        // content.
        return R.id.fh_page_content;
    }

    //清除界面的显示
    public void clearRootContentView() {
        // Also removes the loading and error views, and nothing in this class adds them back, so
        // later state calls only change views that are no longer in the group.
        contentView.removeAllViews();
    }

    public void setContentView(int layoutResID) {
        // Each call adds one more view. Earlier content stays in the group, and content then
        // points at the newest.
        content = activity.getLayoutInflater().inflate(layoutResID, contentView, false);
        contentView.addView(content);
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);
    }

    public View getContentView() {
        // Null when the stored content is one of the two state views, and also before any
        // setContentView call.
        return content == mLoadingView || content == merrorLayout ? null : content;
    }

    public ViewGroup getContentGroup() {
        return contentView;
    }

    //通过代码new出一个view直接添加到界面上
    public void setContentView(View contentview) {
        this.content = contentview;
        contentView.addView(content);
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);
    }

    /**
     * 显示错误界面
     *
     * @param refresh
     * @param err
     */
    public void showNullContentPage(final onRefreshContentListener refresh, CharSequence err) {
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);
        // An empty or null message leaves the previous text and its visibility as they were.
        if (!TextUtils.isEmpty(err)) {
            nullErrView.setText(err);
            nullErrView.setVisibility(View.VISIBLE);
        }
        // The whole error layout is the tap target; with a null listener the tap does nothing.
        merrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refresh != null)
                    refresh.onRefresh();
            }
        });
    }

    /**
     * 显示错误界面
     *
     * @param refresh
     * @param err
     */
    public void showNullContentPage2(final onRefreshContentListener refresh, CharSequence err) {
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.VISIBLE);
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);
        if (!TextUtils.isEmpty(err)) {
            nullErrView.setText(err);
            nullErrView.setVisibility(View.VISIBLE);
        }
        // Differs from showNullContentPage only by also making the error image visible.
        nullErrImageView.setVisibility(View.VISIBLE);
        merrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refresh != null)
                    refresh.onRefresh();
            }
        });
    }

    /**
     * 显示等动画的界面
     */
    public void showContentLoadingPage() {
        // Content is hidden only if some was set; with none, the loading view is shown alone.
        mLoadingView.setVisibility(View.VISIBLE);
        merrorLayout.setVisibility(View.GONE);
        if (getContentView() != null)
            getContentView().setVisibility(View.GONE);
    }

    /**
     * 显示内容布局，隐藏其他布局
     */
    public void hideOtherPage() {
        // Restores the real content and hides both state views; with no content set, the area ends
        // up empty.
        mLoadingView.setVisibility(View.GONE);
        merrorLayout.setVisibility(View.GONE);
        if (getContentView() != null)
            getContentView().setVisibility(View.VISIBLE);
    }


}
