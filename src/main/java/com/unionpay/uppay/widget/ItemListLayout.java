/*
 * Shows a title above a list of strings, placing two short neighbors side by side and giving
 * longer items a row of their own. The constructor shows at most the first five items and, when
 * there are more, adds an underlined expand button whose ItemExpandListener rebuilds the list
 * through createItemList with every item. Rows are chained by view ids: the title is 10030, the
 * item frame 10031, and item i gets 10015 + i. The context must be an Activity, because it is cast
 * to get the screen width.
 */
package com.unionpay.uppay.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unionpay.uppay.util.ColorUtil;
import com.unionpay.uppay.util.DeviceInfo;
import com.unionpay.uppay.util.ScreenScale;
import com.unionpay.uppay.util.UiResources;

public final class ItemListLayout extends RelativeLayout {
    private int sidePadding = 0;
    private int columnGap = 0;
    private int columnWidth;
    ViewGroup itemList;
    String[] items;
    private String title;

    public ItemListLayout(Context context, String title, String[] contents) {
        super(context);
        this.title = title;
        this.items = contents;
        this.sidePadding = ScreenScale.scaleWidth(30);
        this.columnGap = ScreenScale.scaleWidth(50);
        // Column width is half of the screen width left after both side paddings, the gap and a
        // further scaled 20; for a 720-pixel screen with scaled values 30, 50 and 20 that is (720
        // - 60 - 50 - 20) / 2 = 295.
        this.columnWidth = ((DeviceInfo.getScreenWidth((Activity) context) - this.sidePadding) - this.sidePadding) - this.columnGap;
        this.columnWidth -= ScreenScale.scaleWidth(20);
        this.columnWidth /= 2;
        TextLabel titleLabel = new TextLabel(context, 18, Color.BLACK, this.title);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = ScreenScale.scaleWidth(20);
        titleLabel.setId(10030);
        addView(titleLabel, labelParams);
        if (this.items != null) {
            RelativeLayout expandLayout = new RelativeLayout(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(BELOW, 10030);
            layoutParams.topMargin = ScreenScale.scaleHeight(10);
            addView(expandLayout, layoutParams);
            // An empty array gives an empty frame and no button.
            int initCount = this.items.length;
            if (initCount > 5) {
                initCount = 5;
            }
            this.itemList = createItemList(initCount, context);
            expandLayout.addView(this.itemList);
            if (this.items.length > initCount) {
                Button expandButton = new Button(context);
                expandButton.setText(UiResources.expandText);
                expandButton.setTextSize(ScreenScale.scaleTextSize(16));
                expandButton.setBackgroundColor(Color.TRANSPARENT);
                expandButton.setTextColor(ColorUtil.createColorStateList(new int[]{-15570006, Color.RED}));
                expandButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 10031 is the frame id set in createItemList, so the button sits under the item
                // list, pulled up slightly by the negative top margin.
                buttonParams.addRule(BELOW, 10031);
                buttonParams.topMargin = ScreenScale.scaleHeight(-5);
                buttonParams.leftMargin = ScreenScale.scaleWidth(20);
                expandButton.setLayoutParams(buttonParams);
                expandLayout.addView(expandButton);
                Activity activity = (Activity) getContext();
                expandButton.setOnClickListener(new ItemExpandListener(this, expandLayout, activity));
            }
        }
    }

    /**
     * Returns the pixel width of the text's drawn bounds under the given paint, which decides
     * whether two items fit side by side.
     */
    private static int measureTextWidth(String text, TextPaint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Lays out items 0 to count - 1 in a new frame, so count must not exceed items.length; when
     * items is null it returns an empty frame without layout params.
     */
    RelativeLayout createItemList(int initCount, Context context) {
        RelativeLayout frame = new RelativeLayout(context);
        frame.setId(10031);
        if (this.items != null) {
            int next;
            int i = 0;
            while (i < initCount) {
                TextLabel leftLabel = new TextLabel(getContext(), 16, -7764088, this.items[i]);
                leftLabel.setSingleLine();
                // Ids follow the item index, so any label can be anchored below the one before it.
                leftLabel.setId(i + 10015);
                TextPaint paint = leftLabel.getPaint();
                int leftLabelTextWidth = measureTextWidth(this.items[i], paint);
                // The first label has no rule and sits at the top of the frame; each later left
                // label goes below the previous item's label, with 5 scaled units of margin above
                // and below.
                if (i > 0) {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(BELOW, leftLabel.getId() - 1);
                    params.topMargin = ScreenScale.scaleHeight(5);
                    params.bottomMargin = ScreenScale.scaleHeight(5);
                    leftLabel.setLayoutParams(params);
                }
                frame.addView(leftLabel);
                next = i + 1;
                if (next >= initCount) {
                    break;
                }
                String content = this.items[next];
                // Two short items share a row; otherwise the next item starts its own row
                if (leftLabelTextWidth > this.columnWidth || measureTextWidth(content, paint) > this.columnWidth) {
                    // With widths 100 and 400 against a column width of 295, item i stands alone
                    // and item i + 1 becomes the next row's left label.
                    i = next;
                } else {
                    // Fixing both labels at columnWidth keeps the columns of every paired row
                    // aligned.
                    leftLabel.setWidth(this.columnWidth);
                    TextLabel rightLabel = new TextLabel(getContext(), 16, -7764088, content);
                    rightLabel.setId(next + 10015);
                    LayoutParams rightLabelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    if (next > 1) {
                        // The right label's id minus 2 equals the left label's id minus 1, so it
                        // gets the same anchor and margins as its partner and the two share a row.
                        rightLabelLayoutParams.addRule(BELOW, rightLabel.getId() - 2);
                        rightLabelLayoutParams.topMargin = ScreenScale.scaleHeight(5);
                        rightLabelLayoutParams.bottomMargin = ScreenScale.scaleHeight(5);
                    }
                    rightLabelLayoutParams.leftMargin = this.columnWidth + this.columnGap;
                    rightLabel.setLayoutParams(rightLabelLayoutParams);
                    rightLabel.setWidth(this.columnWidth);
                    frame.addView(rightLabel);
                    // Both items of the pair are consumed.
                    i = next + 1;
                }
            }
            // The side margins match the padding used to compute the column width.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = this.sidePadding;
            layoutParams.rightMargin = this.sidePadding;
            frame.setLayoutParams(layoutParams);
        }
        return frame;
    }
}
