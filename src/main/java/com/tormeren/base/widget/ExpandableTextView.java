/*
 * A vertical LinearLayout, inflated from a layout, that holds a text view and a toggle button. It
 * shows at most maxCollapsedLines lines and animates between collapsed and full height when the
 * text or the button is clicked. setText marks the text as changed. The next onMeasure then
 * measures every line, decides whether the button is needed, records the full text height and the
 * collapsed layout height, and posts a task that stores heightOffset. onClick flips the collapsed
 * flag and starts ExpandAnimation, which resizes the layout and the text view's max height.
 * Touches are intercepted until the animation ends, and the listener is then told the new state.
 */
package com.tormeren.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.base.R;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 简单的可扩展和可折叠TextView
 */

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    protected TextView contentView; // 正文内容View
    protected ImageButton toggleButton; // 展开/收起 Button
    // collapsed是否隐藏或显示在此布局中，默认值为true
    private boolean collapsed = true;

    /**
     * Per-position collapse flags; onClick writes to it only when it is non-null.
     */
    private SparseBooleanArray collapseStates;
    private int position;

    private Drawable expandDrawable; // 扩展可拉动式
    private Drawable collapseDrawable; // 折叠Drawable

    private int drawableGravity;

    private int animDuration; // 动画的持续时间，默认为300

    private boolean animating; // 如果动画展开/折叠此布局，则为true
    private boolean textChanged; // 如果指定了textView的文本，则为true

    private OnExpandStateChangeListener expandStateListener;

    /**
     * Posted after a collapsed measure so it runs once layout has set real sizes. Example: a 240px
     * layout with a 200px text view gives heightOffset 40.
     */
    private Runnable updateOffsetTask = new Runnable() {
        @Override
        public void run() {
            heightOffset = getHeight() - contentView.getHeight(); // 偏移量高度
        }
    };

    private int heightOffset; // 偏移量高度
    private int collapsedHeight; // 折叠后的高度
    private int expandedHeight; // 展开后的高度

    private int maxCollapsedLines; // 折叠时显示的最大行数 默认8

    private String collapseText; // 折叠时文本
    private String expandText; // 展开时文本

    private int contentTextColor; //内容文本颜色
    private int contentTextSize; // 内容文本大小
    private float lineSpacingMultiplier; // 行间距 默认1.0
    private int expandCollapseTextColor; // 展开/折叠 文本颜色 默认黑色


    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @TargetApi(11)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        // Only HORIZONTAL is rejected; initAttributes sets VERTICAL during construction.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @Override
    public void onClick(View view) {
        // The text view also sends its clicks here, so tapping text that fits in the collapsed
        // lines does nothing.
        if (toggleButton.getVisibility() != View.VISIBLE) { // 按钮不可见时不处理
            return;
        }
        // 切换折叠状态
        collapsed = !collapsed;
        // The icon shows the next action: the expand icon while collapsed, the collapse icon while
        // expanded.
        toggleButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);

        if (collapseStates != null) {
            // Skipped while collapseStates is null; otherwise the flag is stored under position.
            collapseStates.put(position, collapsed);
        }

        animating = true; // 当前为动画中
        Animation animation;
        if (collapsed) { // collapsed为true, 收起动画
            // The collapse target is the layout height recorded during the last collapsed measure.
            animation = new ExpandAnimation(this, getHeight(), collapsedHeight);
        } else { // 展开动画
            // Swaps the text view's current height for the full text height. Example: layout 240,
            // text view 200 and expandedHeight 500 give a target of 540.
            animation = new ExpandAnimation(this, getHeight(), getHeight() + expandedHeight - contentView.getHeight());
        }
        // Holds the final frame until onAnimationEnd clears the animation; the height written into
        // the layout params by the last frame stays after that.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation(); // 清除动画
                animating = false;
                if (expandStateListener != null) {
                    // The listener gets !collapsed, so true means it has just expanded; it is
                    // called only once the animation finishes.
                    expandStateListener.onExpandStateChanged(contentView, !collapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Clearing first stops any running animation before the new one starts.
        clearAnimation(); // 清除动画
        startAnimation(animation); // 开始动画
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While animating, this layout takes every touch, so its children can't start another
        // toggle partway through.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Skips the extra work when the text is unchanged or the view is hidden. textChanged stays
        // set while GONE, so the work runs on the first measure after the view becomes visible.
        if (!textChanged || GONE == getVisibility()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        textChanged = false;
// 当文本内容有变化时，在折叠情况下做一次重新测量并显示或隐藏收起按钮
        toggleButton.setVisibility(GONE); // 隐藏按钮
        // Lines are uncapped first so getLineCount reports the full text.
        contentView.setMaxLines(Integer.MAX_VALUE); // 最大行数无限大
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 重新开始测量
        // Text that fits leaves the button GONE and every line shown; collapsedHeight and
        // expandedHeight keep their earlier values.
        if (contentView.getLineCount() <= maxCollapsedLines) { // 文本行数不超过最大折叠行数
            return;
        }
        // Taken from the uncapped layout and includes top and bottom padding.
        expandedHeight = getTextHeight(contentView); // 获取 展开时的高度
        if (collapsed) {
            contentView.setMaxLines(maxCollapsedLines); // 设置最大折叠行数
        }
        toggleButton.setVisibility(VISIBLE); // 显示按钮
        // This second measure, with the line cap and the visible button, yields the collapsed
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // 重新开始测量
        if (collapsed) { // 重新布局偏移量
            // Posted because the text view's height is only set at layout, after this measure
            // returns.
            contentView.post(updateOffsetTask); // 使Runnable对象添加到UI线程队列中
            // While expanded, collapsedHeight keeps the value from the last collapsed measure.
            collapsedHeight = getMeasuredHeight(); // 获取折叠高度
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    public void setText(CharSequence text) {
        textChanged = true; // 文本已改变
        // Lets setText run before onFinishInflate; the children can already be found because the
        // constructor inflates the layout.
        if (contentView == null) {
            initViews();
        }
        contentView.setText(text); // 文本内容设置
        // Null or empty text hides the whole layout, and the line counting waits for the next
        // measure.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE); // 文本内容为空则隐藏,反之显示可展开部分
    }

    public CharSequence getText() {
        // contentView is null until onFinishInflate or the first setText.
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    /***
     * 初始化XML
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Inflates the children into this layout during construction, so findViewById works before
        // onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.expandabletextview, this, true);
        setOrientation(VERTICAL); // 设置竖直方向
        // Stays hidden until setText gets non-empty text.
        setVisibility(GONE);
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Defaults are 8 lines and a 300 ms animation.
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        // The pixel value passes through AutoUtils.getPercentWidthSize in initViews before use. 16 applies only when the
        // attribute is absent.
        contentTextSize = typedArray.getDimensionPixelSize(R.styleable.ExpandableTextView_contentTextSize,
                16);
        lineSpacingMultiplier = typedArray.getFloat(R.styleable.ExpandableTextView_contentLineSpacingMultiplier, 1.0f);
        contentTextColor = typedArray
                .getColor(R.styleable.ExpandableTextView_contentTextColor, Color.BLACK);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        // 0 means start, 1 center and 2 end (the default); any other value leaves the button's
        // gravity unset.
        drawableGravity = typedArray.getInt(R.styleable.ExpandableTextView_DrawableAndTextGravity, 2);

        expandText = typedArray.getString(R.styleable.ExpandableTextView_expandText);
        collapseText = typedArray.getString(R.styleable.ExpandableTextView_collapseText);

        expandCollapseTextColor = typedArray
                .getColor(R.styleable.ExpandableTextView_expandCollapseTextColor, Color.BLACK);


        // Fallback icons used when the XML leaves out the drawables.
        if (expandDrawable == null) {
            expandDrawable = getCompatDrawable(getContext(), R.drawable.ic_expand_more);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getCompatDrawable(getContext(), R.drawable.ic_expand_less);
        }
        if (expandText == null) {
            expandText = getContext().getString(R.string.expand_string);
        }
        if (collapseText == null) {
            collapseText = getContext().getString(R.string.collapsed_string);
        }

        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.expandable_text);
        contentView.setTextColor(contentTextColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(contentTextSize)); // 文本内容大小
        contentView.setLineSpacing(0.0f, lineSpacingMultiplier); // 文本内容行间距

        // Taps on the text go to the same onClick as the button.
        contentView.setOnClickListener(this); // 文本内容添加监听

        toggleButton = (ImageButton) findViewById(R.id.expand_collapse);

        // These are LinearLayout params, so gravity sets where the button sits horizontally in
        // this vertical layout.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (0 == drawableGravity) {
            params.gravity = Gravity.START;
        } else if (1 == drawableGravity) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        } else if (2 == drawableGravity) {
            params.gravity = Gravity.END;
        }
        toggleButton.setLayoutParams(params);

        // The icon follows the current flag: the expand icon while collapsed.
        toggleButton.setImageDrawable(collapsed ? expandDrawable : collapseDrawable);
        toggleButton.setOnClickListener(this); // 添加监听
    }

    /**
     * An inner class, so it reads contentView and heightOffset from the enclosing view on every
     * frame; animDuration is read once, in the constructor.
     */
    class ExpandAnimation extends Animation {

        private final View target;
        private final int startHeight; // 开始高度
        private final int endHeight; // 结束高度

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Blends the two heights linearly by interpolatedTime. Example: 240 to 540 at 0.5
            // gives 390.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            // Caps the text view at the layout height minus heightOffset so it grows with the
            // layout. Example: 390 - 40 = 350.
            contentView.setMaxHeight(newHeight - heightOffset); // 设置高度减去偏移量
            // Writes the height straight into the layout params, so the final height stays after
            // the animation.
            target.getLayoutParams().height = newHeight; // 设置高度
            target.requestLayout(); // 请求重新布局
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private static boolean isLollipopOrLater() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getCompatDrawable(Context context, int resId) {
        final Resources res = context.getResources();
        // From Lollipop on, the theme-aware getDrawable is used; earlier versions use the
        // single-argument call.
        if (isLollipopOrLater()) return res.getDrawable(resId, context.getTheme());
        return res.getDrawable(resId);
    }

    /**
     * 获取TextView文本内容的实际高度（含上下内边距）
     */
    private static int getTextHeight(TextView textView) {
        // getLayout is non-null only after the TextView has been measured, so this is called after
        // super.onMeasure. getLineTop(lineCount) is the bottom of the last line.
        Layout layout = textView.getLayout();
        int desired = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return desired + padding;
    }

    /**
     * Called from onAnimationEnd with the content view and the new state.
     */
    public interface OnExpandStateChangeListener {
        /**
         * @param textView   内容TextView
         * @param isExpanded 为true则为展开
         */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }
}
