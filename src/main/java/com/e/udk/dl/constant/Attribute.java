package com.e.udk.dl.constant;

/**
 * Template attribute keys. The numeric keys in Common, LinearLayout, TextView, ImageView and Flex
 * do not repeat across groups, so check every group before adding a number.
 */
public interface Attribute {

    /**
     * Keys shared by all view types, numbered 1 to 82 with gaps. 50 to 53 belong to LinearLayout,
     * and 70 to 75 and 80 belong to TextView. 54 to 59 and 69 are used by no group.
     */
    interface Common {
        //DL 类型
        String VIEW_TYPE = "1";
        /**
         * 子视图
         */
        String CHILDREN = "2";

        /**
         * 宽度
         */
        String WIDTH = "3";
        /**
         * 高度
         */
        String HEIGHT = "4";
        /**
         * 外边距左
         */
        String MARGIN_LEFT = "5";
        /**
         * 外边距右
         */
        String MARGIN_RIGHT = "6";
        /**
         * 外边距上
         */
        String MARGIN_TOP = "7";
        /**
         * 外边距下
         */
        String MARGIN_BOTTOM = "8";
        /**
         * 内边距左
         */
        String PADDING_LEFT = "9";
        /**
         * 内边距右
         */
        String PADDING_RIGHT = "10";
        /**
         * 内边距上
         */
        String PADDING_TOP = "11";
        /**
         * 内边距下
         */
        String PADDING_BOTTOM = "12";
        /**
         * 外部偏移 仅支持选值：centerH（水平居中），centerV（垂直居中），center（居中），
         * left(左对齐)，right(右对齐)，top（顶对齐），bottom(底对齐)。
         * 必须配合LinearLayout或者父RelativeLayout中的childPosition使用，
         * 如果本组件配置了bottom但父LinearLayout是水平布局或组件主轴居中，则不生效。
         * 在子布局左侧并使高度占满父View可配置 gravity = "left", height = "100%"
         */
        String GRAVITY_IN_LAYOUT = "13";
        /**
         * 内部偏移 * 仅支持选值：centerH（水平居中），centerV（垂直居中），center（居中），
         * left(左对齐)，right(右对齐)，top（顶对齐），bottom(底对齐)
         * 在子布局的右下角，可配置 contentGravity = "bottom|right", height = "100", width =
         * "0"
         */
        String GRAVITY_FOR_CONTENT = "14";
        /**
         * 可见性，0为可见，1为不可见，2存在并进行IO但不占位
         */
        String VISIBILITY = "15";
        /**
         * 背景色,透明度按照rgba计算
         */
        String BACKGROUND_COLOR = "16";
        /**
         * 透明度
         */
        String ALPHA = "17";
        /**
         * 边框宽度,需要再设置边框颜色可显示
         */
        String BORDER_WIDTH = "18";
        /**
         * 边框颜色,按照rgba计算
         */
        String BORDER_COLOR = "19";
        /**
         * 四角的圆角弧度
         */
        String BORDER_RADIUS = "20";
        /**
         * 事件列表
         */
        String EVENTS = "21";
        /**
         * 事件响应方式 0 点击 1 长按
         */
        String EVENT_TYPE = "22";
        /**
         * 事件类型
         */
        String EVENT_ACTION = "23";
        /**
         * 事件目标，对应为目标模板Id，跳转目标Url等
         */
        String EVENT_TARGET = "24";
        /**
         * 事件参数
         */
        String EVENT_PARAMS = "25";
        /**
         * 是否沉浸 0否，1是
         */
        String SAFE_AREA = "26";
        /**
         * 动画列表
         */
        String ANIMATIONS = "27";
        /**
         * 动画组合类型 0同时 1顺序
         */
        String ANIMATION_GROUP = "28";
        /**
         * 动画类型，如 alpha
         */
        String ANIMATION_TYPE = "29";
        /**
         * 动画参数
         */
        String ANIMATION_PARAMS = "30";
        /**
         * 启动延迟（单位ms）
         */
        String ANIMATION_START_DELAY = "31";
        /**
         * 执行时延（单位ms）
         */
        String ANIMATION_DURATION = "32";
        /**
         * 执行次数，默认为1
         */
        String ANIMATION_REPEAT_COUNT = "33";
        /**
         * 复位模式 0 不复位 1 反向复位
         */
        String ANIMATION_REPEAT_DIRECTION = "34";
        /**
         * 运动曲线
         */
        String ANIMATION_TIME_FUNCTION_NAME = "35";
        /**
         * 运动曲线参数
         */
        String ANIMATION_TIME_FUNCTION_PARAMS = "36";
        /**
         * 背景 | 对象
         */
        String BACKGROUND_GRADIENT = "37";
        /**
         * 支持的OS类型 不配置默认支持所有OS 0 Web 1 IOS 2 Android 3 Other
         */
        String OS = "38";
        /**
         * 间隔时间 单位ms
         */
        String ANIMATION_REPEAT_DELAY = "39";
        /**
         * x轴锚点 [0,1]区间内
         */
        String ANCHOR_POINT_X = "40";
        /**
         * y轴锚点
         */
        String ANCHOR_POINT_Y = "41";
        /**
         * 旋转弧度
         */
        String ROTATE = "42";
        /**
         * 最小版本号支持
         */
        String MIN_VERSION = "43";
        /**
         * 最大版本号支持
         */
        String MAX_VERSION = "44";
        /**
         * 嵌套模版Id
         */
        String COMPO_ID = "45";
        /**
         * 宽高比例
         */
        String ASPECT_RATIO = "46";
        /**
         * 色值 支持 图片

         (图片背景是需要指定 image 的target_id，解析出image/jpeg类型的Resource)
         */
        String BACKGROUND_THEME_COLOR_SOURCE = "47";
        /**
         * 位移
         */
        String TRANSLATE = "48";
        /**
         * 缩放
         */
        String SCALE = "49";
        /**
         * ViewGroup的孩子是否做剪切()
         */
        String CLIP_CHILDREN = "60";
        /**
         * 控件的状态改变行为列表
         */
        String STATES = "61";
        /**
         * 控件的状态类型
         */
        String STATE_TYPE = "62";
        /**
         * 控件的状态改变配置
         */
        String STATE_ACTION = "63";
        /**
         * 状态参数配置
         */
        String STATE_PARAMS = "64";
        /**
         * 3D绕X轴旋转角
         */
        String ROTATE_X = "65";
        /**
         * 3D绕Y轴旋转角
         */
        String ROTATE_Y = "66";
        /**
         * 阴影配置
         */
        String SHADOW = "67";
        /**
         * 延期创建, 仅用于子元素, 现阶段叶子节点视图仅支持在 ScrollView 下生效, 根节点及非 ScrollView 叶子节点如需延期创建需使用 LinearLayout 包裹。
         * 0 默认, 关闭则不参与可见性判断立即创建
         * 1 开启并按默认阈值控制可见性延期创建
         * -1 新增一层 ScrollView, 阈值为 0
         * 叶子结点阈值均为 500dp
         */
        String LAZY_MODE = "68";
        /**
         * 最小宽度
         */
        String MIN_WIDTH = "76";
        /**
         * 最大宽度
         */
        String MAX_WIDTH = "77";
        /**
         * 最小高度
         */
        String MIN_HEIGHT = "78";
        /**
         * 最大高度
         */
        String MAX_HEIGHT = "79";
        /**
         * root最大/小宽高
         */
        String ROOT_WIDTH_RANGE = "81";
        /**
         * Height counterpart of ROOT_WIDTH_RANGE.
         */
        String ROOT_HEIGHT_RANGE = "82";
    }

    /**
     * Text keys use 70 to 75 and 80, numbers that Common skips. The TEXT_STYLE values 1, 2, 4 and
     * 8 each occupy a separate bit.
     */
    interface TextView {
        /**
         * 自动文字缩放
         */
        String AUTO_TEXT_SIZE = "70";
        /**
         * 文字值
         */
        String TEXT = "71";
        /**
         * 文字大小
         */
        String TEXT_SIZE = "72";
        /**
         * 文字颜色
         */
        String TEXT_COLOR = "73";
        /**
         * 文字格式 1粗体，2斜体,4删除线，8下划线
         */
        String TEXT_STYLE = "74";
        /**
         * 最大行数，不配置等于0，代表不限制行数
         */
        String MAX_LINES = "75";
        /**
         * 自动文字参数
         */
        String AUTO_TEXT_SIZE_PARAMS = "80";

    }

    /**
     * Image keys use 91 and 93 to 100. No group uses 92.
     */
    interface ImageView {
        /**
         * 图片资源
         */
        String RES = "91";
        /**
         * 视图拉伸类型
         */
        String SCALE_TYPE = "93";
        /**
         * 视图模糊类型
         */
        String BLUR_TYPE = "94";
        /**
         * 模糊参数（模糊半径等）
         */
        String BLUR_PARAMS = "95";
        /**
         * 带裁剪的图片资源
         */
        String CLIP_RES = "96";
        /**
         * 序列帧动画启动延迟（单位ms）
         */
        String START_DELAY = "97";
        /**
         * 执行次数，-1为循环播放，大于0为有效播放次数
         */
        String PLAY_COUNT = "98";
        /**
         * 间隔时间 单位ms
         */
        String REPEAT_DELAY = "99";
        String GROUP = "100";

    }

    /**
     * LinearLayout keys take 50 to 53, the numbers that Common skips.
     */
    interface LinearLayout {
        /**
         * 数据
         */
        String DATA = "50";
        /**
         * 方向 0 水平 1 vertical
         */
        String ORIENTATION = "51";
        /**
         * ScrollView 配置
         */
        String SCROLL_CONFIG = "52";
        /**
         * 自动滚动开关 0关闭 1打开
         */
        String AUTO_SCROLL = "53";

    }

    /**
     * Keys inside the state params object, not top-level attributes. They use the same short
     * strings as the first three EventParams keys.
     */
    interface StateParams {
        /**
         * 本状态是否启动动画 0 否 1 是
         */

        String START_ANIMATION_ON_STATE = "sag";
        /**
         * 状态切换时是否绑定数据,
         */
        String BIND_DATA_ON_STATE = "brd";
        /**
         * 状态切换时是否绑定自身数据,
         */
        String BIND_SELF_DATA_ON_STATE = "bsd";

    }

    /**
     * Keys inside the event params object. They are short letter codes rather than numbers, and
     * the first three match StateParams.
     */
    interface EventParams {
        /**
         * 本事件是否启动动画 0 否 1 是
         */

        String START_ANIMATION_ON_EVENT = "sag";
        /**
         * 点击事件时是否绑定数据,
         */
        String BIND_DATA_ON_EVENT = "brd";
        /**
         * 状态切换时是否绑定自身数据
         */
        String BIND_SELF_DATA_ON_EVENT = "bsd";
        /**
         * 是否需要生命周期
         */
        String NEED_LIFECYCLE = "nl";
        /**
         * 长按时拖拽事件是否绑定数据(长按有效)
         */
        String BIND_DATA_ON_PROGRESS = "bpd";
        /**
         * 触发时展示动画占比，0-1之间的float数值
         */
        String SHOW_ANIMATION_FRACTION = "saf";
        /**
         * 是否加入响应链以解决多层点击冲突 0 否 1 是
         */
        String PENDING_CLICK = "pc";
        /**
         * 点击事件最大响应次数
         * -1 不限制
         * 进入重置 0
         */
        String MAX_COUNT = "mc";

    }

    /**
     * Flex keys form the contiguous block 101 to 160. The shorthand keys FL_MARGIN, FL_PADDING,
     * FL_POSITION, FL_BORDER and FL_GAP sit beside their per-side or per-axis keys.
     */
    interface Flex {
        /**
         * 宽度
         */
        String FL_WIDTH = "101";
        /**
         * 高度
         */
        String FL_HEIGHT = "102";
        /**
         * 最小宽度
         */
        String FL_MIN_WIDTH = "103";
        /**
         * 最大宽度
         */
        String FL_MAX_WIDTH = "104";
        /**
         * 最小高度
         */
        String FL_MIN_HEIGHT = "105";
        /**
         * 最大高度
         */
        String FL_MAX_HEIGHT = "106";
        /**
         * 外边距左
         */
        String FL_MARGIN_LEFT = "107";
        /**
         * 外边距上
         */
        String FL_MARGIN_TOP = "108";
        /**
         * 外边距右
         */
        String FL_MARGIN_RIGHT = "109";
        /**
         * 外边距下
         */
        String FL_MARGIN_BOTTOM = "110";
        /**
         * 外边距始
         */
        String FL_MARGIN_START = "111";
        /**
         * 外边距末
         */
        String FL_MARGIN_END = "112";
        /**
         * 外边距水平
         */
        String FL_MARGIN_HORIZONTAL = "113";
        /**
         * 外边距垂直
         */
        String FL_MARGIN_VERTICAL = "114";
        /**
         * 外边距
         */
        String FL_MARGIN = "115";
        /**
         * 内边距左
         */
        String FL_PADDING_LEFT = "116";
        /**
         * 内边距上
         */
        String FL_PADDING_TOP = "117";
        /**
         * 内边距右
         */
        String FL_PADDING_RIGHT = "118";
        /**
         * 内边距下
         */
        String FL_PADDING_BOTTOM = "119";
        /**
         * 内边距始
         */
        String FL_PADDING_START = "120";
        /**
         * 内边距末
         */
        String FL_PADDING_END = "121";
        /**
         * 内边距水平
         */
        String FL_PADDING_HORIZONTAL = "122";
        /**
         * 内边距垂直
         */
        String FL_PADDING_VERTICAL = "123";
        /**
         * 内边距
         */
        String FL_PADDING = "124";
        /**
         * 多根轴线交叉轴对齐方向 flex-end | flex-start | center | space-between | space-around | stretch
         */
        String FL_ALIGN_CONTENT = "125";
        /**
         * 交叉轴对齐方式 flex-start | center | flex-end | stretch(拉伸) | baseline（伸长基线）
         */
        String FL_ALIGN_ITEMS = "126";
        /**
         * 交叉轴的对齐方式 flex-start | flex-end | center | stretch | baseline | auto
         */
        String FL_ALIGN_SELF = "127";
        /**
         * ascpectRatio
         */
        String FL_ASPECT_RATIO = "128";
        /**
         * direction -- ltr/rtl不做实现
         */
        String FL_DIRECTION = "129";
        /**
         * 显示状态
         */
        String FL_DISPLAY = "130";
        /**
         * flex
         */
        String FL_FLEX = "131";
        /**
         * flex-basis
         */
        String FL_FLEX_BASIS = "132";
        /**
         * flex direction -- row(项目从左向右)，row-reverse(项目从右向做)，column，column-reverse
         */
        String FL_FLEX_DIRECTION = "133";
        /**
         * flex-grow
         */
        String FL_FLEX_GROW = "134";
        /**
         * flex-shrink
         */
        String FL_FLEX_SHRINK = "135";
        /**
         * justify-content -- flex-start | flex-end | center | space-between | space-around
         */
        String FL_JUSTIFY_CONTENT = "136";
        /**
         * overflow -- visible | hidden | scroll
         */
        String FL_OVERFLOW = "137";
        /**
         * wrap -- nowrap(不换行) | wrap(换行）| wrap-reverse(换行第一行在下）
         */
        String FL_FLEX_WRAP = "138";
        /**
         * position -- relative | absolute
         */
        String FL_POSITION_TYPE = "139";
        /**
         * position left
         */
        String FL_POSITION_LEFT = "140";
        /**
         * position top
         */
        String FL_POSITION_TOP = "141";
        /**
         * position right
         */
        String FL_POSITION_RIGHT = "142";
        /**
         * position bottom
         */
        String FL_POSITION_BOTTOM = "143";
        /**
         * position start
         */
        String FL_POSITION_START = "144";
        /**
         * position end
         */
        String FL_POSITION_END = "145";
        /**
         * position horizontal
         */
        String FL_POSITION_HORIZONTAL = "146";
        /**
         * position vertical
         */
        String FL_POSITION_VERTICAL = "147";
        /**
         * position  all
         */
        String FL_POSITION = "148";
        /**
         * border left
         */
        String FL_BORDER_LEFT = "149";
        /**
         * border top
         */
        String FL_BORDER_TOP = "150";
        /**
         * border right
         */
        String FL_BORDER_RIGHT = "151";
        /**
         * border bottom
         */
        String FL_BORDER_BOTTOM = "152";
        /**
         * border start
         */
        String FL_BORDER_START = "153";
        /**
         * border end
         */
        String FL_BORDER_END = "154";
        /**
         * border horizontal
         */
        String FL_BORDER_HORIZONTAL = "155";
        /**
         * border vertical
         */
        String FL_BORDER_VERTICAL = "156";
        /**
         * border
         */
        String FL_BORDER = "157";
        /**
         * 列间距, 内外都会产生该间距, 端点对齐将刚好在 padding 上
         */
        String FL_COLUMN_GAP = "158";
        /**
         * 横向间距, 内外都会产生该间距, 端点对齐将刚好在 padding 上
         */
        String FL_ROW_GAP = "159";
        /**
         * 两个方向间距一起处理
         */
        String FL_GAP = "160";
    }

    /**
     * Readable names rather than numbers, so these cannot clash with the numeric keys.
     */
    interface Biz {
        /**
         * javascript
         */
        String JAVA_SCRIPT = "javaScript";
        /**
         * viewTag
         */
        String VIEW_TAG = "viewTag";
        /**
         * debugInfo
         */
        String DEBUG_INFO = "debugInfo";
    }

    /**
     * Keys that identify a nested complex component by id, type, version and hash.
     */
    interface ComplexComponent {
        String COMPONENT_ID = "complexComponentId";
        String COMPONENT_TYPE = "complexComponentType";
        String COMPONENT_VERSION = "complexComponentVersion";
        String COMPONENT_HASH = "complexComponentHash";
    }

    /**
     * Layout keys listed as needing the parent or root. Every entry is a size, margin, padding or
     * size bound from Common.
     */
    String[] LAYOUT_ATTRIBUTES_NEED_PARENT_OR_ROOT = new String[]{
            Common.WIDTH,
            Common.HEIGHT,
            Common.MARGIN_LEFT,
            Common.MARGIN_RIGHT,
            Common.MARGIN_TOP,
            Common.MARGIN_BOTTOM,
            Common.PADDING_LEFT,
            Common.PADDING_RIGHT,
            Common.PADDING_TOP,
            Common.PADDING_BOTTOM,
            Common.MIN_WIDTH,
            Common.MAX_WIDTH,
            Common.MIN_HEIGHT,
            Common.MAX_HEIGHT};

    /**
     * Matching list for the lazy keys: border width and radius, both anchor points and shadow.
     */
    String[] LAZY_ATTRIBUTES_NEED_PARENT_OR_ROOT = new String[]{
            Common.BORDER_WIDTH,
            Common.BORDER_RADIUS,
            Common.ANCHOR_POINT_X,
            Common.ANCHOR_POINT_Y,
            Common.SHADOW
    };
}
