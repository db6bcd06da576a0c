/*
 * Adapts a Yoga layout node to the ILayoutParams interface, so that flex attributes given as key
 * and value strings end up on the node. setYogaNode must supply the node first, because
 * setAttribute, needAdjust, the margin getters and dirty all read mYogaNode. setAttribute parses
 * each value and writes it to the node. Sizes in dp are converted to pixels, while percentages and
 * unitless factors are passed as given. After writing, it marks both a local changed flag and the
 * node dirty. needAdjust later records the current measure size and reports whether the node still
 * needs layout. The margin getters read computed values from the node, the parent and root getters
 * read the last recorded DLMeasureSize, and the remaining size, bound, gravity and aspect ratio
 * getters return constants.
 */
package com.e.udk.dl.view.layout.params;

import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.utils.PxUtils;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.view.DLMeasureSize;
import com.e.udk.lib.yoga.YogaAlign;
import com.e.udk.lib.yoga.YogaDirection;
import com.e.udk.lib.yoga.YogaDisplay;
import com.e.udk.lib.yoga.YogaEdge;
import com.e.udk.lib.yoga.YogaFlexDirection;
import com.e.udk.lib.yoga.YogaGutter;
import com.e.udk.lib.yoga.YogaJustify;
import com.e.udk.lib.yoga.YogaNode;
import com.e.udk.lib.yoga.YogaOverflow;
import com.e.udk.lib.yoga.YogaPositionType;
import com.e.udk.lib.yoga.YogaUnit;
import com.e.udk.lib.yoga.YogaValue;
import com.e.udk.lib.yoga.YogaWrap;

public class DLFlexLayoutParams implements ILayoutParams {
    /**
     * Starts as all zeros, so the parent and root size getters return 0 until needAdjust supplies
     * a real measure size; needAdjust replaces this reference with the object it is given.
     */
    private DLMeasureSize mDlMeasureSize = new DLMeasureSize(0, 0, 0, 0);

    /**
     * Set by each setAttribute call that applies a value and cleared only by clearLayoutChanged,
     * so it records whether attributes changed since the caller last cleared it, separately from
     * the node's own dirty state.
     */
    private boolean mHasLayoutChanged;

    /**
     * Has no default value, so setYogaNode must run before setAttribute, needAdjust, the margin
     * getters or dirty, all of which dereference it.
     */
    YogaNode mYogaNode;

    /**
     * Replaces the node outright; attributes already applied to a previous node are not copied
     * onto the new one by this method.
     */
    public void setYogaNode(YogaNode yogaNode) {
        mYogaNode = yogaNode;
    }

    public YogaNode getYogaNode() {
        return mYogaNode;
    }

    /**
     * Records the size passed in, so that later parent and root getters report it, then returns
     * the node's dirty state: true once a successful setAttribute or dirty call has marked it.
     */
    @Override
    public boolean needAdjust(DLMeasureSize dlMeasureSize) {
        mDlMeasureSize = dlMeasureSize;

        return mYogaNode.isDirty();
    }

    /**
     * Returns false without touching the node or the changed flag in two cases: the value's text
     * does not parse to a YogaValue, or the key matches no case below; otherwise the node receives
     * the value and the method returns true.
     */
    @Override
    public boolean setAttribute(String attr, IValue value) {
        // The unit comes from the value's string form rather than from its IValue type, so every
        // case below branches on yogaValue.unit.
        YogaValue yogaValue = YogaValue.parse(value.toString());
        if (yogaValue == null) {
            return false;
        }

        // attribute keys are numeric codes "101".."160"
        switch (attr) {
            case Attribute.Flex.FL_WIDTH: { // width
                // Three-way unit choice shared by width, height, the margins and flex basis: AUTO
                // leaves the size to the layout, PERCENT passes the number unconverted so the node
                // resolves it against the parent, and any other unit is taken as dp and turned
                // into pixels by PxUtils.dp2px. For example, a value with unit PERCENT and number
                // 50 calls setWidthPercent(50), while the same 50 as a plain number calls
                // setWidth(dp2px(50)).
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setWidthAuto();
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setWidthPercent(yogaValue.value);
                } else {
                    mYogaNode.setWidth(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_HEIGHT: { // height
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setHeightAuto();
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setHeightPercent(yogaValue.value);
                } else {
                    mYogaNode.setHeight(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MIN_WIDTH: { // min width
                // Min and max bounds have no auto form here, so only PERCENT gets its own branch
                // and every other unit goes through the dp conversion.
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMinWidthPercent(yogaValue.value);
                } else {
                    mYogaNode.setMinWidth(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MAX_WIDTH: { // max width
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMaxWidthPercent(yogaValue.value);
                } else {
                    mYogaNode.setMaxWidth(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MIN_HEIGHT: { // min height
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMinHeightPercent(yogaValue.value);
                } else {
                    mYogaNode.setMinHeight(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MAX_HEIGHT: { // max height
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMaxHeightPercent(yogaValue.value);
                } else {
                    mYogaNode.setMaxHeight(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            // Margins are the only edge group here that accepts AUTO; the YogaEdge constant picks
            // the side, and START and END follow the layout direction instead of being fixed to
            // left or right.
            case Attribute.Flex.FL_MARGIN_LEFT: { // margin left
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.LEFT);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.LEFT, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.LEFT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_TOP: { // margin top
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.TOP);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.TOP, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.TOP, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_RIGHT: { // margin right
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.RIGHT);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.RIGHT, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.RIGHT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_BOTTOM: { // margin bottom
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.BOTTOM);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.BOTTOM, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.BOTTOM, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_START: { // margin start
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.START);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.START, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.START, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_END: { // margin end
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.END);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.END, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.END, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            // HORIZONTAL and VERTICAL set both sides of one axis and ALL sets every side at once;
            // in Yoga an edge set specifically on the same node takes precedence over these
            // shorthands.
            case Attribute.Flex.FL_MARGIN_HORIZONTAL: { // margin horizontal
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.HORIZONTAL);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.HORIZONTAL, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.HORIZONTAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN_VERTICAL: { // margin vertical
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.VERTICAL);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.VERTICAL, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.VERTICAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_MARGIN: { // margin
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setMarginAuto(YogaEdge.ALL);
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setMarginPercent(YogaEdge.ALL, yogaValue.value);
                } else {
                    mYogaNode.setMargin(YogaEdge.ALL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            // Padding follows the margin pattern but has no AUTO branch, so only PERCENT avoids
            // the dp conversion.
            case Attribute.Flex.FL_PADDING_LEFT: { // padding left
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.LEFT, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.LEFT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_TOP: { // padding top
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.TOP, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.TOP, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_RIGHT: { // padding right
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.RIGHT, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.RIGHT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_BOTTOM: { // padding bottom
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.BOTTOM, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.BOTTOM, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_START: { // padding start
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.START, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.START, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_END: { // padding end
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.END, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.END, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_HORIZONTAL: { // padding horizontal
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.HORIZONTAL, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.HORIZONTAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING_VERTICAL: { // padding vertical
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.VERTICAL, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.VERTICAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_PADDING: { // padding
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPaddingPercent(YogaEdge.ALL, yogaValue.value);
                } else {
                    mYogaNode.setPadding(YogaEdge.ALL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_ALIGN_CONTENT: { // align content
                // Enumerated properties arrive as numbers: Math.round turns the float into the
                // nearest int before fromInt maps it to a constant, so 1.6 becomes 2 and 1.4
                // becomes 1.
                mYogaNode.setAlignContent(YogaAlign.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_ALIGN_ITEMS: { // align items
                mYogaNode.setAlignItems(YogaAlign.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_ALIGN_SELF: { // align self
                mYogaNode.setAlignSelf(YogaAlign.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_ASPECT_RATIO: { // aspect ratio
                // Aspect ratio is a unitless width-to-height ratio, so it skips dp2px; 1.5 asks
                // for a width one and a half times the height.
                mYogaNode.setAspectRatio(yogaValue.value);
                break;
            }
            case Attribute.Flex.FL_DIRECTION: { // direction
                mYogaNode.setDirection(YogaDirection.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_DISPLAY: { // display
                mYogaNode.setDisplay(YogaDisplay.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_FLEX: { // flex
                // Flex, grow and shrink are factors shared out among siblings, not lengths, so
                // like aspect ratio they are passed through unconverted.
                mYogaNode.setFlex(yogaValue.value);
                break;
            }
            case Attribute.Flex.FL_FLEX_BASIS: { // flex basis
                // Units as for the width: auto, percent unconverted, anything else dp.
                if (yogaValue.unit == YogaUnit.AUTO) {
                    mYogaNode.setFlexBasisAuto();
                } else if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setFlexBasisPercent(yogaValue.value);
                } else {
                    mYogaNode.setFlexBasis(PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_FLEX_DIRECTION: { // flex direction
                mYogaNode.setFlexDirection(YogaFlexDirection.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_FLEX_GROW: { // flex grow
                mYogaNode.setFlexGrow(yogaValue.value);
                break;
            }
            case Attribute.Flex.FL_FLEX_SHRINK: { // flex shrink
                mYogaNode.setFlexShrink(yogaValue.value);
                break;
            }
            case Attribute.Flex.FL_JUSTIFY_CONTENT: { // justify content
                mYogaNode.setJustifyContent(YogaJustify.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_OVERFLOW: { // overflow
                mYogaNode.setOverflow(YogaOverflow.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_FLEX_WRAP: { // wrap
                mYogaNode.setWrap(YogaWrap.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_POSITION_TYPE: { // position type
                mYogaNode.setPositionType(YogaPositionType.fromInt(Math.round(yogaValue.value)));
                break;
            }
            case Attribute.Flex.FL_POSITION_LEFT: { // position left
                // Position offsets accept PERCENT or dp, with no AUTO form, and use the same edge
                // constants and shorthands as margin and padding.
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.LEFT, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.LEFT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_TOP: { // position top
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.TOP, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.TOP, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_RIGHT: { // position right
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.RIGHT, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.RIGHT, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_BOTTOM: { // position bottom
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.BOTTOM, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.BOTTOM, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_START: { // position start
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.START, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.START, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_END: { // position end
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.END, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.END, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_HORIZONTAL: { // position horizontal
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.HORIZONTAL, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.HORIZONTAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION_VERTICAL: { // position vertical
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.VERTICAL, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.VERTICAL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_POSITION: { // position
                if (yogaValue.unit == YogaUnit.PERCENT) {
                    mYogaNode.setPositionPercent(YogaEdge.ALL, yogaValue.value);
                } else {
                    mYogaNode.setPosition(YogaEdge.ALL, PxUtils.dp2px(yogaValue.value));
                }
                break;
            }
            case Attribute.Flex.FL_BORDER_LEFT: { // border left
                // Border widths always go through dp2px whatever the parsed unit is, so the number
                // of a PERCENT value is treated as dp here.
                mYogaNode.setBorder(YogaEdge.LEFT, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_TOP: { // border top
                mYogaNode.setBorder(YogaEdge.TOP, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_RIGHT: { // border right
                mYogaNode.setBorder(YogaEdge.RIGHT, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_BOTTOM: { // border bottom
                mYogaNode.setBorder(YogaEdge.BOTTOM, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_START: { // border start
                mYogaNode.setBorder(YogaEdge.START, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_END: { // border end
                mYogaNode.setBorder(YogaEdge.END, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_HORIZONTAL: { // border horizontal
                mYogaNode.setBorder(YogaEdge.HORIZONTAL, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER_VERTICAL: { // border vertical
                mYogaNode.setBorder(YogaEdge.VERTICAL, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_BORDER: { // border
                mYogaNode.setBorder(YogaEdge.ALL, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_COLUMN_GAP: { // column gap
                // Gaps, like borders, are converted from dp regardless of unit; COLUMN and ROW
                // each set one gutter, and ALL below sets both.
                mYogaNode.setGap(YogaGutter.COLUMN, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_ROW_GAP: { // row gap
                mYogaNode.setGap(YogaGutter.ROW, PxUtils.dp2px(yogaValue.value));
                break;
            }
            case Attribute.Flex.FL_GAP: { // gap
                mYogaNode.setGap(YogaGutter.ALL, PxUtils.dp2px(yogaValue.value));
                break;
            }
            // Keys outside this flex set return here, before the changed flag and the dirty mark,
            // so an unrecognised key leaves no trace on the node or the flag.
            default: {
                return false;
            }
        }

        // Reached only after a case has applied a value. Setting the flag and dirtying the node
        // together means both hasLayoutChanged and the next needAdjust report the change.
        mHasLayoutChanged = true;
        mYogaNode.dirty();
        return true;
    }

    /**
     * Width and height live on the node through setAttribute rather than in these params, so both
     * getters return the fixed value -1.
     */
    @Override
    public int getWidth() {
        return -1;
    }

    @Override
    public int getHeight() {
        return -1;
    }

    /**
     * Reads the margin computed by the node's last layout pass, not the raw attribute, so a
     * percent or auto margin shows its resolved pixel amount; the cast truncates toward zero,
     * turning 12.7 into 12.
     */
    @Override
    public int getMarginLeft() {
        return (int) mYogaNode.getLayoutMargin(YogaEdge.LEFT);
    }

    @Override
    public int getMarginRight() {
        return (int) mYogaNode.getLayoutMargin(YogaEdge.RIGHT);
    }

    @Override
    public int getMarginTop() {
        return (int) mYogaNode.getLayoutMargin(YogaEdge.TOP);
    }

    @Override
    public int getMarginBottom() {
        return (int) mYogaNode.getLayoutMargin(YogaEdge.BOTTOM);
    }

    /**
     * Gravity, the min and max bounds and the aspect ratio are held only on the Yoga node, so
     * these interface getters return fixed zeros.
     */
    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getMinWidth() {
        return 0;
    }

    @Override
    public int getMaxWidth() {
        return 0;
    }

    @Override
    public int getMinHeight() {
        return 0;
    }

    @Override
    public int getMaxHeight() {
        return 0;
    }

    /**
     * Parent and root sizes come from the DLMeasureSize last passed to needAdjust, or zero if
     * needAdjust has not been called yet.
     */
    @Override
    public int getParentWidth() {
        return mDlMeasureSize.getParentWidth();
    }

    @Override
    public int getParentHeight() {
        return mDlMeasureSize.getParentHeight();
    }

    @Override
    public int getRootWidth() {
        return mDlMeasureSize.getRootWidth();
    }

    @Override
    public int getRootHeight() {
        return mDlMeasureSize.getRootHeight();
    }

    @Override
    public float getAspectRatio() {
        return 0;
    }

    /**
     * Returns the same object needAdjust stored, so changes made to it through this reference also
     * show in the parent and root getters.
     */
    @Override
    public DLMeasureSize getDlMeasureSize() {
        return mDlMeasureSize;
    }

    /**
     * True from the first successful setAttribute until clearLayoutChanged, however many layout
     * passes happen in between.
     */
    @Override
    public boolean hasLayoutChanged() {
        return mHasLayoutChanged;
    }

    /**
     * The only place the flag goes back to false; needAdjust and the node's own layout never reset
     * it.
     */
    @Override
    public void clearLayoutChanged() {
        mHasLayoutChanged = false;
    }

    /**
     * Marks the node dirty only when it is not already dirty, so repeated calls leave an
     * already-dirty node as it is; setAttribute marks the node directly instead of calling this
     * method.
     */
    public void dirty() {
        if (!mYogaNode.isDirty()) {
            mYogaNode.dirty();
        }
    }
}
