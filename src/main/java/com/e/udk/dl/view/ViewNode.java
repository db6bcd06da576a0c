/*
 * Binds a template node to a native Android view: template attributes and JSON data become calls
 * on the view, on a DrawerDelegate for background, border and shadow, on the layout params and on
 * the padding, while measure, layout and draw go to a layout engine the subclass creates. The
 * expected order is setViewRoot, attachTemplateNode, initializeView, initView, then applyData and
 * dynamic binding. Dynamic values are compared with mCacheValues so only changed attributes are
 * re-applied, and each batch ends with onParseValueFinished. Visibility is kept both as the node's
 * own value and as an effective value in the tree, which is reported to observers.
 */
package com.e.udk.dl.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.DLContext;
import com.e.udk.dl.ISafeAreaHelper;
import com.e.udk.dl.constant.Attribute;
import com.e.udk.dl.data.DataBus;
import com.e.udk.dl.states.DLState;
import com.e.udk.dl.states.StateHelper;
import com.e.udk.dl.template.AnimationNode;
import com.e.udk.dl.template.ComplexComponentInfo;
import com.e.udk.dl.template.EventNode;
import com.e.udk.dl.template.StateNode;
import com.e.udk.dl.template.TemplateNode;
import com.e.udk.dl.value.DynamicValue;
import com.e.udk.dl.value.DynamicValueWrapper;
import com.e.udk.dl.value.IValue;
import com.e.udk.dl.value.StaticValue;
import com.e.udk.dl.value.ValueGenerator;
import com.e.udk.dl.value.ValuesParser;
import com.e.udk.dl.view.drawer.DrawerDelegate;
import com.e.udk.dl.view.drawer.IDrawer;
import com.e.udk.dl.view.events.DLEvent;
import com.e.udk.dl.view.events.EventHelper;
import com.e.udk.dl.view.layout.Layout;
import com.e.udk.dl.view.layout.ViewLayoutEngine;
import com.e.udk.dl.view.layout.params.ILayoutParams;
import com.e.udk.dl.view.viewroot.IViewRoot;
import com.e.udk.foundation.utils.log.zhc.ZHCEngineLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ViewNode的具体实现，可继承此类，子类都用到它的方法和逻辑，会默认处理很多事情，包括Data转化和分发、基础属性设置、Framework的回调等。
 *
 */
public abstract class ViewNode<T extends ViewLayoutEngine<V>, V extends View & INativeView> implements IViewNode, LazyModule.InitDelegate {

	private static final String TAG = "ViewNode";
	/***********************************************布局类型*********************************************************************************************************************/

	public static final int VISIBLE = 0;
	/**
	 * These node-level codes (0, 1, 2) are not the View.VISIBLE/INVISIBLE/GONE constants. Their
	 * order matters because calculateVisibilityInViewTree takes the maximum, so a larger value
	 * means more hidden.
	 */
	public static final int INVISIBLE = 1;
	public static final int GONE = 2;

	/************************************************************数据、方法******************************************************************************************************************************/


	private final Map<String, StaticValue> mCacheValues;//已绑定的属性值缓存

	/**
	 * Taken from the template in attachTemplateNode and applied only when adjustSize is called;
	 * may be null.
	 */
	private Map<String, StaticValue> mLazyStaticAttributes;//存放特定延迟加载属性

	/**
	 * Reused across template attaches: bindEvents clears and refills it, and clear() clears each
	 * event but keeps the list itself.
	 */
	private final List<DLEvent> mEvents;
	protected final DrawerDelegate mDrawer;
	/**
	 * Keyed by attribute name. Each value is evaluated against incoming JSON in bindDynamicValue,
	 * and the result is cached in mCacheValues under the same key.
	 */
	private Map<String, DynamicValue> mDynamicAttributes;    //动态Value
	/**
	 * Filled by collectDynamicAnimation and created as a ConcurrentHashMap. Its wrapped params
	 * take precedence over the static animation params in getDynamicAnimationParams.
	 */
	private Map<AnimationNode, DynamicValueWrapper> mDynamicAnimationMap;//动态动画Value
	private AnimationNode[] mAnimations; //动画定义
	private StateListener mStateListener;
	private StateHelper mStateHelper;

	private List<VisibilityObserver> mVisibilityObserverList;
	private final LazyModule mLazyModule;
	private EventHelper mEventHelper;
	/**
	 * Starts as an empty list so the loops in bindDynamicValue work when the template has no
	 * states; bindStates replaces it.
	 */
	private List<DLState> mStates = Collections.emptyList();
	private int mVisibility = VISIBLE;

	/**
	 * Stays -1 until the first notification, so the first computed value always differs and
	 * observers receive -1 as the previous value.
	 */
	private int mVisibilityInViewTree = -1;//在 ViewTree 中的可见性

	// 当 flexRoot 大小不应当显示时，视为 GONE，但是 mVisibility 值需要正常存储（因为在布局的时候内部组件自己决定是否要显示）
	private boolean mIsGoneByRootRange = false;
	private ComplexComponentInfo mComplexComponentInfo;//复杂组件相关信息

	protected IViewRoot mViewRoot;//这个ViewNode所处的IViewRoot
	protected V mNative;//实际的View对象
	protected Layout mParent;//父Layout
	protected ILayoutParams mParams; //在父Layout里的参数信息
	protected DLPadding mPadding; //所有padding信息
	/**
	 * Annotated NonNull but null until initializeView and again after clear();
	 * getMeasuredWidth/Height, setWidth/setHeight and onParseValueFinished check for that.
	 */
	@NonNull
	protected T mLayoutEngine;//对应判定每一个View的布局规则，单独抽出来

	public interface EventListener extends IEventHandler {
	}

	public interface StateListener {
		void onStateChanged(ViewNode vn, DLState state);
	}

	protected EventListener mEventListener;//事件监听

	// debugInfo
	private String mDebugInfo;
	protected int mComponentId;//组件id
	private int mIndex = -1;//所处父Layout的index
	// 是否已调整过 cameraDistance（设置 rotationX/Y 时调整）
	private boolean mAdjustedCameraDistance = false;
	// 类型
	private String mViewType;
	// 最近的复杂组件信息
	private ComplexComponentInfo mClosestComplexComponentInfo;

	/**
	 * Only allocates per-node containers. The native view, layout engine and layout params are
	 * created later in initializeView, and setValue needs mParams from there.
	 */
	public ViewNode() {
		mPadding = new DLPadding();
		mCacheValues = new HashMap<>();
		mEvents = new ArrayList<>(2);
		mDrawer = new DrawerDelegate();
		mLazyModule = new LazyModule(this);
	}

	/**
	 * Parsing goes through the context's image loader and a callback, so the gradient may be
	 * applied after this method returns. willNotDraw is cleared only when the drawer reports a
	 * change.
	 */
	private void setBackgroundGradient(@NonNull IValue value) {
		ValuesParser.toGradient(value, getDLContext().getImageLoader(), new ValuesParser.GradientParseCallback() {
			@Override
			public void onParsed(Object[] value) {
				if (mDrawer.setBackgroundGradient(value)) {
					checkWillNotDrawAndInvalidate();
				}
			}
		});
	}

	private void invalidate() {
		final View v = getNativeView();
		if (v == null) {
			return;
		}
		v.invalidate();
	}

	/**
	 * A View with willNotDraw set skips its own drawing, so drawer content such as shadow,
	 * gradient, radius or border first clears the flag before invalidating. The plain colour
	 * setters only invalidate.
	 */
	private void checkWillNotDrawAndInvalidate() {
		final View v = getNativeView();
		if (v != null && v.willNotDraw()) {
			v.setWillNotDraw(false);
		}
		invalidate();
	}

	/**
	 * A template without events leaves the previous events in place. Otherwise the list is rebuilt
	 * from the event nodes and every event is registered with the view root, which must already be
	 * set.
	 */
	private void bindEvents(@NonNull TemplateNode node) {
		EventNode[] all;
		if ((all = node.events) == null) {
			return;
		}
		if (!mEvents.isEmpty()) {
			mEvents.clear();
		}
		for (EventNode eventNode : all) {
			mEvents.add(new DLEvent(eventNode));
		}
		for (DLEvent event : mEvents) {
			event.addObserver(mViewRoot, this);
		}
	}

	/**
	 * Builds a new state list sized to the template and registers each state with the view root;
	 * null leaves the current list untouched.
	 */
	private void bindStates(StateNode[] states) {
		if (states == null) {
			return;
		}
		mStates = new ArrayList<>(states.length);
		for (StateNode sn : states) {
			mStates.add(new DLState(sn));
		}
		for (DLState state : mStates) {
			state.addObserver(mViewRoot, this);
		}
	}

	/**
	 * Pushes every static template attribute through setValue, so mParams must already exist from
	 * initializeView.
	 */
	private void bindNormalValue(@NonNull TemplateNode node) {

		if (node != null && node.staticAttributes != null && !node.staticAttributes.isEmpty()) {
			for (Map.Entry<String, IValue> item : node.staticAttributes.entrySet()) {
				setValue(item.getKey(), item.getValue());
			}
		}
	}

	/**
	 * For each collected animation, evaluates its dynamic value against the data and parses the
	 * result's string form as a JSON array, e.g. "[0,1]" becomes the param array. Null results are
	 * skipped and parse errors are swallowed, so the previous param stays in effect.
	 */
	private void bindDynamicAnimations(JSONObject data) {
		if (mDynamicAnimationMap == null || mDynamicAnimationMap.size() <= 0) {
			return;
		}

		for (Map.Entry<AnimationNode, DynamicValueWrapper> entry : mDynamicAnimationMap.entrySet()) {
			DynamicValueWrapper vw = entry.getValue();
			if (vw == null) {
				continue;
			}

			Object value = vw.getDynamicValue().toObject(data);
			if (value == null) {
				continue;
			}

			try {
				vw.setParam(new JSONArray(value.toString()));
			} catch (Throwable ignore) {
			}
		}
	}


	/**
	 * @param pivotX pivot point, x, px
	 */
	private final void setAnchorPointX(int pivotX) {

		final View v = getNativeView();
		if (v == null) {
			return;
		}

		v.setPivotX(pivotX);
	}

	/**
	 * @param pivotY pivot point, y, px
	 */
	private final void setAnchorPointY(int pivotY) {

		final View v = getNativeView();
		if (v == null) {
			return;
		}

		v.setPivotY(pivotY);
	}

	/**
	 * Does nothing when the view, context or safe-area helper is missing; the int value is passed
	 * to the helper unchanged.
	 */
	private final void adjustSafeArea(int value) {

		final View v = getNativeView();
		if (v == null) {
			return;
		}

		DLContext dlContext = getDLContext();
		if (dlContext == null) {
			return;
		}

		ISafeAreaHelper helper = dlContext.getSafeAreaHelper();
		if (helper == null) {
			return;
		}

		helper.adjustView(v, value);
	}

	/**
	 * Adjusts at most once per node once a native view exists; the flag is set before the SDK
	 * check, so older platforms also stop retrying. A non-positive current distance is replaced by
	 * 1920 before scaling, giving 2 * 1.28288 * 1920 ≈ 4926.26.
	 */
	private void adjustCameraDistance() {

		if (mAdjustedCameraDistance || mNative == null) {
			return;
		}

		mAdjustedCameraDistance = true;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return;
		}

		float cameraDistance = mNative.getCameraDistance();
		if (cameraDistance <= 0) {
			cameraDistance = 1920;
		}

		mNative.setCameraDistance(2 * 1.28288f * cameraDistance);
	}

	/**
	 * Offers the attribute to the node itself, then to the layout params, then to the padding,
	 * stopping at the first that returns true. A name the switch below does not know falls through
	 * to mParams and then mPadding; a name none of them claim is dropped silently.
	 */
	private boolean setValue(@NonNull String name, @NonNull IValue value) {

		return setAttribute(name, value) || mParams.setAttribute(name, value) || mPadding.setAttribute(name, value);
	}

	/**
	 * 所有属性设置
	 */
	private boolean setAttribute(String name, @NonNull IValue value, int parentWidth, final int parentHeight) {

		// Size-like values (shadow, radius, border width, anchors) are converted to pixels with a
		// DLMeasureSize built from the parent size and the view root's measure size, so the view
		// root must be set. Returns false for unknown names so setValue can try the layout params
		// and padding.
		boolean processed = true;
		switch (name) {

			case Attribute.Common.BACKGROUND_COLOR:
				setBackgroundColor(ValuesParser.toColor(value));
				break;

			case Attribute.Common.BACKGROUND_GRADIENT:
				setBackgroundGradient(value);
				break;

			case Attribute.Common.SHADOW:
				setShadow(ValuesParser.toShadow(value, new DLMeasureSize(parentWidth, parentHeight, getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight())));
				break;

			case Attribute.Common.BACKGROUND_THEME_COLOR_SOURCE:
				setBackgroundThemeColorSource(value.toString());
				break;

			case Attribute.Common.VISIBILITY:
				setVisibility(value.toInt());
				break;
			case Attribute.Common.COMPO_ID:
				mComponentId = value.toInt();
				break;
			case Attribute.Common.BORDER_RADIUS:
				setBorderRadius(ValuesParser.toBorderRadius(value, new DLMeasureSize(parentWidth, parentHeight, getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight())));
				break;

			case Attribute.Common.BORDER_COLOR:
				setBorderColor(value);
				break;

			case Attribute.Common.BORDER_WIDTH:
				setBorderWidth(value.toSize().toPx(new DLMeasureSize(parentWidth, parentHeight, getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight())));
				break;

			case Attribute.Common.ALPHA:
				setAlpha(value.toFloat());
				break;

			case Attribute.Common.ROTATE:
				setRotation(value.toFloat());
				break;

			case Attribute.Common.ROTATE_X:
				setRotationX(value.toFloat());
				break;

			case Attribute.Common.ROTATE_Y:
				setRotationY(value.toFloat());
				break;

			case Attribute.Common.ANCHOR_POINT_X:
				setAnchorPointX(value.toSize().toPx(new DLMeasureSize(parentWidth, parentHeight, getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight())));
				break;

			case Attribute.Common.ANCHOR_POINT_Y:
				setAnchorPointY(value.toSize().toPx(new DLMeasureSize(parentWidth, parentHeight, getViewRoot().getDLMeasureWidth(), getViewRoot().getDLMeasureHeight())));
				break;

			case Attribute.Common.SCALE: {
				// toScale may return null, in which case nothing changes; a null component leaves
				// only that axis unchanged.
				final Pair<Float, Float> scale = ValuesParser.toScale(value);
				if (scale != null) {
					setScale(scale.first, scale.second);
				}
				break;
			}

			case Attribute.Common.TRANSLATE: {
				final Pair<Float, Float> translate = ValuesParser.toTranslate(value);
				if (translate != null) {
					setTranslation(translate.first, translate.second);
				}
				break;
			}

			case Attribute.Common.SAFE_AREA:
				adjustSafeArea(value.toInt());
				break;

			case Attribute.Biz.VIEW_TAG: {
				final View v = getNativeView();
				if (v != null) {
					v.setTag(value.toString());
				}
				break;
			}

			case Attribute.Common.ROOT_WIDTH_RANGE: {
				// A null range from the parser leaves the engine's previous range in place.
				final int[] range = ValuesParser.toRootSizeRange(value);
				if (range != null) {
					mLayoutEngine.setRootWidthRange(range);
				}
				break;
			}

			case Attribute.Common.ROOT_HEIGHT_RANGE: {
				final int[] range = ValuesParser.toRootSizeRange(value);
				if (range != null) {
					mLayoutEngine.setRootHeightRange(range);
				}
				break;
			}

			default:
				processed = false;
				break;
		}

		return processed;
	}

	/**
	 * 计算 View 在 ViewTree 中的可见性：取自身可见性与各级 parent 可见性中的最大值
	 * （VISIBLE 0、INVISIBLE 1、GONE 2），到达 GONE 即停止。
	 * 原生 View 为 GONE 时直接视为 GONE，原生 View 为 INVISIBLE 时至少视为 INVISIBLE。
	 *
	 * @param visibility 原生 View 的可见性
	 * @return View 在 ViewTree 中的可见性
	 */
	private int calculateVisibilityInViewTree(int visibility) {

		if (visibility == View.GONE) {
			return GONE;
		}

		int result = mVisibility;
		if (result == GONE) {
			return GONE;
		}

		if (visibility == View.INVISIBLE) {
			result = INVISIBLE;
		}

		// Example: own VISIBLE with the native view INVISIBLE gives 1; a parent reporting GONE
		// raises it to 2 and the walk stops. Parents are compared by their node visibility, not by
		// their native view state.
		ViewNode node = this;
		while (true) {
			if ((node = node.getParent()) == null) {
				break;
			}
			visibility = node.getVisibility();
			if (visibility > result) {
				result = visibility;
			}
			if (result == GONE) {
				break;
			}
		}

		return result;
	}

	private void initDebugInfo() {
	}


	/**
	 * 接受模版信息，用于解析属性和绑定事件
	 *
	 * @param node 模板信息
	 */
	void attachTemplateNode(@NonNull TemplateNode node) {
		// Must run after setViewRoot, because event, state and DataBus registration all use
		// mViewRoot. Lazy static attributes and animation definitions are only stored here;
		// adjustSize and initView use them later.
		mDebugInfo = node.debugInfo;
		mViewType = node.type;
		mLazyModule.attachTemplateNode(node);
		bindEvents(node);
		bindStates(node.states);
		bindDynamicAttributes(node);
		mLazyStaticAttributes = node.lazyStaticAttributes;
		mAnimations = node.animations;
	}

	public void initView() {
		// Requires mViewRoot. With DataBus enabled, values cached while the view was not yet
		// initialized are replayed through bindCacheData.
		mViewRoot.getAnimationFactory().parseAnimations(mAnimations, this);

		if (mLazyModule != null) {
			mLazyModule.initView();
		}
		if (DataBus.enable()) {
			bindCacheData();
		}
	}

	public void attachViewFactory(@NonNull ViewFactory viewFactory) {
	}

	@NonNull
	protected abstract V createNative(@NonNull DLContext context);

	@NonNull
	protected abstract T createLayoutEngine();

	protected ILayoutParams createDLLayoutParams(View view) {
		// The parent's engine decides the params type when there is a parent; a root node uses its
		// own engine, which is why initializeView creates the engine first. The argument is not
		// used; mNative is passed instead.
		if (mParent != null) {
			return mParent.getLayoutEngine().createDLLayoutParams(mNative);
		}

		return mLayoutEngine.createDLLayoutParams(mNative);
	}

	@Override
	public void initializeView() {
		// Order matters: the native view is created and linked back to this node, then the layout
		// engine, then the params that may need that engine, and only then is the lazy module
		// marked initialized, which isViewInitialized reports.
		mNative = createNative(getDLContext());
		mNative.setViewNode(this);
		ZHCEngineLogger.logRenderView(this);
		initDebugInfo();
		mLayoutEngine = createLayoutEngine();
		mParams = createDLLayoutParams(mNative);
		mLazyModule.setIsViewInitialized(true);
	}

	@NonNull
	public IDrawer getDrawer() {
		return mDrawer;
	}

	public void addSubDrawer(@Nullable IDrawer drawer) {
		if (drawer == null) {
			return;
		}
		mDrawer.addDrawer(drawer);
	}

	public void setBackgroundColor(int color) {
		// Colour changes only invalidate and leave willNotDraw as it is.
		if (mDrawer.setBackgroundColor(color)) {
			invalidate();
		}
	}

	public void setShadow(int[] shadowDesc) {
		if (mDrawer.setShadow(shadowDesc)) {
			checkWillNotDrawAndInvalidate();
		}
	}

	public void setBackgroundGradient(Object[] gradient) {
		if (mDrawer.setBackgroundGradient(gradient)) {
			checkWillNotDrawAndInvalidate();
		}
	}

	protected void setBackgroundThemeColorSource(String value) {
		// Empty input or a missing context is ignored. Otherwise the string is wrapped as a static
		// value, parsed through the image loader callback, and the resulting colour becomes the
		// drawer's background colour.
		final DLContext dlContext = getDLContext();
		if (TextUtils.isEmpty(value) || dlContext == null) {
			return;
		}
		ValuesParser.parseColor(ValueGenerator.generateStaticValue(value), dlContext.getImageLoader(), new ValuesParser.ColorParseCallback() {
			@Override
			public void onParsed(int color) {
				if (mDrawer.setBackgroundColor(color)) {
					checkWillNotDrawAndInvalidate();
				}
			}
		});
	}

	/**
	 * 分别设置左上、右上、左下、右下的圆角px值，长度为4的一维数组
	 *
	 * @param borderRadius data
	 */
	public void setBorderRadius(int[] borderRadius) {
		if (mDrawer.setBorderRadius(borderRadius)) {
			checkWillNotDrawAndInvalidate();
		}
	}

	public void setBorderColor(@NonNull IValue value) {
		// Parsed through the image loader callback, so the colour may arrive after this returns;
		// the int overload below applies at once and only invalidates.
		ValuesParser.parseColor(value, getDLContext().getImageLoader(), new ValuesParser.ColorParseCallback() {
			@Override
			public void onParsed(int color) {
				if (mDrawer.setBorderColor(color)) {
					checkWillNotDrawAndInvalidate();
				}
			}
		});
	}

	public void setBorderColor(int color) {
		if (mDrawer.setBorderColor(color)) {
			invalidate();
		}
	}

	public void setBorderWidth(int width) {
		if (mDrawer.setBorderWidth(width)) {
			checkWillNotDrawAndInvalidate();
		}
	}

	public final DLContext getDLContext() {
		// Returns null until setViewRoot has been called.
		if (mViewRoot == null) {
			return null;
		}
		return mViewRoot.getDLContext();
	}

	public IViewRoot getViewRoot() {
		return mViewRoot;
	}

	public void setViewRoot(IViewRoot root) {
		mViewRoot = root;
	}

	public final Layout getParent() {
		return mParent;
	}

	public final void setParent(Layout parent) {
		// A null parent is ignored, so this cannot detach a node; the lazy module is given the
		// parent as well.
		if (parent == null) {
			return;
		}
		mParent = parent;
		mLazyModule.setParentNode(parent);
	}

	public boolean isRoot() {
		return mParent == null;
	}

	@Override
	@CallSuper
	public void applyData(TemplateNode node) {
		if (node == null) {
			return;
		}

		// Passes the template's size-dependency flags to the engine and applies the static
		// attributes. The layout refresh runs here only when no dynamic values are cached yet;
		// with cached values present this call triggers no refresh.
		mLayoutEngine.setNeedParentOrRootSize(node.isLayoutNeedParentOrRootSize);
		mLayoutEngine.setNeedDispatchSizeToChild(node.isChildLayoutNeedParentOrRootSize);
		bindNormalValue(node);
		if (mCacheValues.size() == 0) {
			onParseValueFinished();
		}
	}

	/**
	 * 重新应用缓存的属性值
	 */
	public void bindCacheData() {
		// Replays every cached value, not only changed ones, then refreshes layout once.
		if (mCacheValues.isEmpty()) {
			return;
		}

		for (Map.Entry<String, StaticValue> entry : mCacheValues.entrySet()) {
			setValue(entry.getKey(), entry.getValue());
		}
		onParseValueFinished();
	}

	/**
	 * 动态属性绑定
	 */
	protected void bindDynamicAttributes(TemplateNode node) {
		// Each DynamicValue is stored through reuse(), and with DataBus enabled the node
		// subscribes to it under the attribute name.
		int size = node.dynamicAttributes == null ? 0 : node.dynamicAttributes.size();
		if (size > 0) {
			mDynamicAttributes = new HashMap<>(size);
			for (Map.Entry<String, DynamicValue> item : node.dynamicAttributes.entrySet()) {
				String key = item.getKey();
				DynamicValue value = (DynamicValue) item.getValue().reuse();
				mDynamicAttributes.put(key, value);
				if (DataBus.enable()) {
					mViewRoot.getDataBus().on(this, value, key);
				}
			}
		}
	}

	public List<DLEvent> getEvents() {
		return mEvents;
	}

	/**
	 * @param data json object
	 */
	public void bindDynamicValue(JSONObject data) {
		// Null or empty data is ignored. If the lazy module takes the data for later, or the view
		// is not initialized yet, nothing is applied now. Otherwise events, states and animations
		// get the data first, then the attributes.
		if (!(data != null && data.length() > 0)) {
			return;
		}
		if (mLazyModule.cacheData(data)) {
			return;
		}
		if (!isViewInitialized()) {
			return;
		}
		for (DLEvent event : mEvents) {
			event.bindDynamicValue(data);
		}
		for (DLState state : mStates) {
			state.bindDynamicValue(data);
		}
		bindDynamicAnimations(data);
		if (mDynamicAttributes == null || mDynamicAttributes.size() == 0) {
			return;
		}
		/**
		 * 缓存为空时为首次绑定，所有属性都要设置
		 */
		boolean isInitBind = mCacheValues.size() == 0;

		/**
		 * 标记是否需要调用 onParseValueFinished 方法，在下方循环中设置
		 */
		boolean needResolveParseValueFinished = false;

		// A null evaluation keeps the old value. On the first bind every non-null value is
		// applied; later only values that differ from the cached StaticValue are, e.g. alpha 0.5
		// cached and 0.5 again is skipped, while 0.8 is cached and applied. The layout refresh
		// runs once after the loop and only if something was applied.
		for (Map.Entry<String, DynamicValue> item : mDynamicAttributes.entrySet()) {
			Object value = item.getValue().toObject(data);
			if (value == null) {
				continue;
			}
			final StaticValue staticValue = ValueGenerator.generateStaticValue(value);
			final String key = item.getKey();
			if (isInitBind || !staticValue.equals(mCacheValues.get(key))) {
				needResolveParseValueFinished = true;
			} else {
				continue;
			}
			mCacheValues.put(key, staticValue);
			setValue(key, staticValue);
		}

		//若有绑定数据，则统一在属性绑定完成后解析 如width height
		if (needResolveParseValueFinished) {
			onParseValueFinished();
		}

	}

	/**
	 * 为每一条 dynamic attribute 绑定数据
	 */
	public void bindDynamicAttr(String attribute, Object value) {
		// An unchanged value returns at once. Otherwise the cache is written before the lazy and
		// initialization checks, so a value arriving early is kept and bindCacheData in initView
		// can replay it.
		if (value == null) {
			return;
		}
		//写入缓存
		StaticValue staticValue = ValueGenerator.generateStaticValue(value);
		if (staticValue.equals(mCacheValues.get(attribute))) {
			return;
		}
		mCacheValues.put(attribute, staticValue);
		if (mLazyModule.check(attribute, staticValue)) {
			return;
		}
		if (!isViewInitialized()) {
			return;
		}
		setValue(attribute, staticValue);
		onParseValueFinished();
	}

	public boolean isViewInitialized() {
		return mLazyModule.isViewInitialized();
	}

	/**
	 * get view visibility
	 *
	 * @return 0, VISIBLE, 1, INVISIBLE, 2, GONE
	 */
	public final int getVisibility() {
		return mVisibility;
	}

	/**
	 * set view visibility: INVISIBLE and GONE are applied to the native view, any other value makes it visible.
	 * nothing is applied to the native view while it is gone by root range.
	 *
	 */
	public void setVisibility(int visibility) {
		// The requested value is stored even while the root range hides the node, so
		// updateVisibilityByRootRange(false) can restore it later. Native visibility is set only
		// when it differs; values other than 1 and 2 mean visible.
		mVisibility = visibility;
		if (mIsGoneByRootRange) {
			return;
		}
		final View v = getNativeView();
		if (v == null) {
			return;
		}
		switch (mVisibility) {
			case INVISIBLE:
				if (v.getVisibility() != View.INVISIBLE) {
					v.setVisibility(View.INVISIBLE);
				}
				break;
			case VISIBLE:
			default:
				if (v.getVisibility() != View.VISIBLE) {
					v.setVisibility(View.VISIBLE);
				}
				break;
			case GONE:
				if (v.getVisibility() != View.GONE) {
					v.setVisibility(View.GONE);
				}
				break;
		}
	}


	/**
	 * 更新根据 flexRoot 大小范围和 visibility 等计算确定的可见性。
	 *
	 * @param gone 当 flexRoot 大小不应当显示时，视为 GONE，但是 mVisibility 值需要正常存储（因为在布局的时候内部组件自己决定是否要显示）
	 */
	public void updateVisibilityByRootRange(boolean gone) {
		// Hiding sets the native view GONE directly without touching mVisibility; unhiding
		// re-applies the stored mVisibility through setVisibility.
		mIsGoneByRootRange = gone;
		// 更新 View 的状态
		if (gone) {
			final View v = getNativeView();
			if (v != null && v.getVisibility() != View.GONE) {
				v.setVisibility(View.GONE);
			}
		} else {
			setVisibility(mVisibility);
		}
	}

	//————————————————————————————————— 属性读写 —————————————————————————————————————————

	public final void setAlpha(float alpha) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}

		v.setAlpha(alpha);
	}

	/**
	 * @param angle 旋转角度
	 */
	public final void setRotation(float angle) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}
		v.setRotation(angle);
	}

	public final void setRotationX(float angle) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}

		// Only X and Y rotation widen the camera distance; rotation around Z does not call
		// adjustCameraDistance.
		adjustCameraDistance();
		v.setRotationX(angle);
	}

	public final void setRotationY(float angle) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}

		adjustCameraDistance();
		v.setRotationY(angle);
	}

	public final void setTranslation(Float translationX, Float translationY) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}
		// Null components leave that axis untouched.
		if (translationX != null) {
			v.setTranslationX(translationX);
		}

		if (translationY != null) {
			v.setTranslationY(translationY);
		}
	}

	public final void setScale(Float scaleX, Float scaleY) {
		final View v = getNativeView();
		if (v == null) {
			return;
		}
		if (scaleX != null) {
			v.setScaleX(scaleX);
		}

		if (scaleY != null) {
			v.setScaleY(scaleY);
		}
	}

	//处理宽度
	public final void setWidth(int width) {
		// Ignored while the layout engine is null, before initializeView or after clear().
		if (mLayoutEngine != null) {
			mLayoutEngine.setWidth(width);
		}
	}

	//处理高度
	public final void setHeight(int height) {
		if (mLayoutEngine != null) {
			mLayoutEngine.setHeight(height);
		}
	}

	public final int getHeight() {
		return mLayoutEngine.getMeasuredHeight();
	}

	public final int getWidth() {
		return mLayoutEngine.getMeasuredWidth();
	}

	//————————————————————————————————— 绑定过程 —————————————————————————————————————————

	@Override
	public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure, layout and draw are final and only forward, so subclasses customise onMeasure,
		// onLayout and onDraw.
		onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void layout(boolean changed, int left, int top, int right, int bottom) {
		onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void doAction(String action, JSONObject param) {
	}

	/**
	 * 判断当前节点是否可见（mVisibility 为 VISIBLE）
	 *
	 * @return 是否可见
	 */
	public final boolean isVisible() {
		return mVisibility == VISIBLE;
	}

	//————————————————————————————————— 绘制过程 —————————————————————————————————————————

	/**
	 * 拥有的View对象
	 */
	public V getNativeView() {
		return mNative;
	}

	/**
	 * 布局属性
	 */
	public ILayoutParams getLayoutParams() {
		return mParams;
	}

	/**
	 * 通用padding属性
	 */
	public DLPadding getPadding() {
		return mPadding;
	}

	/**
	 * 布局引擎
	 */
	@NonNull
	public T getLayoutEngine() {
		return mLayoutEngine;
	}

	/**
	 * 自绘制函数
	 *
	 * @param canvas 画布
	 */
	@Override
	public final void draw(Canvas canvas) {
		onDraw(canvas);
	}

	/**
	 * 绘制内容，如背景，边框
	 */
	protected void onDraw(Canvas canvas) {
	}

	/**
	 * layout过程，尺寸变化时交给布局引擎布局
	 *
	 * @param changed 是否更新
	 * @param left    左边界
	 * @param top     上边界
	 * @param right   右边界
	 * @param bottom  下边界
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// An unchanged frame skips the engine, so it lays out again only when the caller reports a
		// change.
		if (!changed) {
			return;
		}
		mLayoutEngine.layout(left, top, right, bottom);
	}

	/**
	 * measure过程，交给布局引擎计算尺寸
	 */
	protected void onMeasure(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		mLayoutEngine.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
	}

	//————————————————————————————————— others —————————————————————————————————————————

	protected void onParseValueFinished() {
		// Called after a batch of attribute values so the engine recomputes layout once rather
		// than per attribute; null-checked because clear() drops the engine.
		if (mLayoutEngine != null) {
			mLayoutEngine.updateLayout();
		}
	}

	@Override
	public int getMeasuredWidth() {
		return null != mLayoutEngine ? mLayoutEngine.getMeasuredWidth() : -1;
	}

	@Override
	public int getMeasuredHeight() {
		return null != mLayoutEngine ? mLayoutEngine.getMeasuredHeight() : -1;
	}

	@Nullable
	public Rect getVisibleRectOnScreen() {

		// Returns null when the view is missing, not shown, or has no visible part.
		// getGlobalVisibleRect gives window coordinates, so the rect is shifted by the offset
		// between screen and window locations: a view at window y 10 and screen y 110 gets dTop
		// 100, moving the rect down by 100.
		View view = getNativeView();

		if (view == null || !view.isShown()) {
			return null;
		}

		Rect rect = new Rect();
		if (!view.getGlobalVisibleRect(rect)) {
			return null;
		}

		int[] ss = new int[2];
		view.getLocationOnScreen(ss);

		int[] ws = new int[2];
		view.getLocationInWindow(ws);

		int dLeft = ss[0] - ws[0];
		if (dLeft != 0) {
			rect.right += dLeft;
			rect.left += dLeft;
		}

		int dTop = ss[1] - ws[1];
		if (dTop != 0) {
			rect.bottom += dTop;
			rect.top += dTop;
		}

		return rect;
	}

	protected boolean setAttribute(String name, @NonNull IValue value) {
		// Uses the parent size recorded in the layout params, so mParams must exist from
		// initializeView.
		return setAttribute(name, value, mParams.getParentWidth(), mParams.getParentHeight());
	}

	/**
	 * 原生 View 可见性变化时调用，计算 ViewTree 中的可见性，变化时通知所有 VisibilityObserver。
	 *
	 * @see View#onVisibilityChanged(View, int)
	 */
	public final void onVisibilityChanged(View changedView, int visibility) {

		// Nothing is computed while there are no observers, so the stored value can lag behind.
		// Observers get the previously stored value (-1 before the first notification) and the new
		// one, and the field is updated after they all run.
		if (mVisibilityObserverList == null || mVisibilityObserverList.size() <= 0) {
			return;
		}

		final int newVisibilityInViewTree = calculateVisibilityInViewTree(visibility);
		if (newVisibilityInViewTree == mVisibilityInViewTree) {
			return;
		}

		for (VisibilityObserver observer : mVisibilityObserverList) {
			observer.onVisibilityChanged(this, mVisibilityInViewTree, newVisibilityInViewTree);
		}

		mVisibilityInViewTree = newVisibilityInViewTree;
	}

	public void addVisibilityObserver(VisibilityObserver observer) {
		// Null is ignored; duplicates are kept and notified each time they appear. clear() drops
		// the whole list.
		if (observer == null) {
			return;
		}
		if (mVisibilityObserverList == null) {
			mVisibilityObserverList = new ArrayList<>();
		}
		mVisibilityObserverList.add(observer);
	}

	@Nullable
	public ComplexComponentInfo getComplexComponentInfo() {
		return mComplexComponentInfo;
	}

	public @Nullable
	ComplexComponentInfo getClosestComplexComponentInfo() {
		return mClosestComplexComponentInfo;
	}

	public void setClosestComplexComponentInfo(ComplexComponentInfo complexComponentInfo) {
		mClosestComplexComponentInfo = complexComponentInfo;
	}

	public void setComplexComponentInfo(ComplexComponentInfo complexComponentInfo) {
		mComplexComponentInfo = complexComponentInfo;
	}

	public void setEventListener(EventListener listener) {
		mEventListener = listener;
		bindEventsListener();
	}

	/**
	 * View 已初始化、EventListener 不为空且尚未绑定时，为所有事件绑定 EventListener
	 */
	protected void bindEventsListener() {

		// Binds at most once: once mEventHelper exists, later calls return. Calls made before the
		// view is initialized or with no events do nothing, so it must be called again after
		// initialization for the listener to take effect.
		if (!isViewInitialized()
				|| mEventListener == null
				|| mEventHelper != null
				|| mEvents.size() <= 0) {
			return;
		}

		mEventHelper = new EventHelper(this, mEventListener);
		mEventHelper.bindEvents(mEvents);
	}

	public int getComponentId() {
		return mComponentId;
	}

	/**
	 * 设置状态监听
	 */
	public void setStateListener(StateListener listener) {
		mStateListener = listener;
		bindStateListener();
	}

	/**
	 * 注册 stateListener 回调，方式同bindEventsListener
	 */
	protected final void bindStateListener() {
		if (!isViewInitialized()
				|| mStateListener == null
				|| mStateHelper != null
				|| mStates == null
				|| mStates.size() <= 0) {
			return;
		}

		// When a parent exists but is not initialized, the helper is created without binding the
		// states, and because mStateHelper is now set, later calls to this method return early.
		mStateHelper = new StateHelper(this, mStateListener);
		// 父节点已初始化时才直接绑定状态
		if (mParent == null || mParent.isViewInitialized()) {
			mStateHelper.bindStates(mStates);
		}
	}

	/**
	 * 调整尺寸相关属性
	 */
	public void adjustSize() {
		// Re-applies the template's lazy static attributes through setValue each time it is
		// called; nothing happens when the template had none.
		if (mLazyStaticAttributes == null || mLazyStaticAttributes.size() <= 0) {
			return;
		}
		for (Map.Entry<String, StaticValue> entry : mLazyStaticAttributes.entrySet()) {
			setValue(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 收集动态动画
	 *
	 * @param animation 动画定义
	 */
	public void collectDynamicAnimation(@NonNull AnimationNode animation) {
		// The map is created even if the parameter string yields no dynamic value; in that case
		// nothing is stored and the static param stays in use. The animation joins the same
		// DataBus as the node's attributes, keyed by the AnimationNode rather than a name.
		if (mDynamicAnimationMap == null) {
			mDynamicAnimationMap = new ConcurrentHashMap<>();
		}

		DynamicValue value = ValueGenerator.generateDynamicValue(animation.getParamStr());
		if (value == null) {
			return;
		}

		mDynamicAnimationMap.put(animation, new DynamicValueWrapper(value));
		if (DataBus.enable()) { // 这个属性和 ViewNode 上普通的动态属性都在同一套 dataBus 中
			mViewRoot.getDataBus().on(this, value, animation);
		}
	}

	/**
	 * 得到动画参数
	 *
	 * @param animation 静态动画定义
	 * @return 动画参数
	 */
	public JSONArray getDynamicAnimationParams(AnimationNode animation) {
		// Falls back to the static animation.param when the animation was not collected as dynamic
		// or no data has produced a param yet.
		if (animation == null) {
			return null;
		}

		DynamicValueWrapper vw = mDynamicAnimationMap == null ? null : mDynamicAnimationMap.get(animation);
		if (vw != null) {
			JSONArray obj = vw.getParam();
			if (obj != null) {
				return obj;
			}
		}

		return animation.param;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public LazyModule getLazyModule() {
		return mLazyModule;
	}

	@Override
	@CallSuper
	public void clear() {
		// Releases the native view and engine and resets the cached values, padding, listeners,
		// helpers and observers, so the node needs initializeView again before reuse. Events are
		// cleared one by one but kept in the list, and dynamic attribute values are cleared last,
		// only when some exist.
		mLazyModule.clear();
		mNative = null;
		mLayoutEngine = null;
		mCacheValues.clear();
		mPadding = new DLPadding();

		mEventListener = null;
		mEventHelper = null;
		int size = mEvents == null ? 0 : mEvents.size();
		for (int i = 0; i < size; i++) {
			DLEvent event = mEvents.get(i);
			if (event != null) {
				event.clear();
			}
		}

		mStateListener = null;
		mStateHelper = null;
		mVisibilityObserverList = null;

		if (mDynamicAttributes == null || mDynamicAttributes.size() <= 0) {
			return;
		}

		for (Map.Entry<String, DynamicValue> attribute : mDynamicAttributes.entrySet()) {
			attribute.getValue().clear();
		}
	}

	public interface IBuilder {

		ViewNode build();

	}

	public interface VisibilityObserver {

		/**
		 * 在 ViewNode 于 ViewTree 中的可见性变化时（onVisibilityChanged 中计算得出），回调此方法
		 *
		 * @param viewNode 该回调函数所属的 ViewNode
		 * @param previousVisibility ViewNode 和其 Parents 在 ViewTree 中之前的可见性
		 * @param currentVisibility ViewNode 和其 Parents 在 ViewTree 中当前的可见性 {@link ViewNode#getVisibility()}
		 */
		void onVisibilityChanged(ViewNode viewNode, int previousVisibility, int currentVisibility);

	}

}
