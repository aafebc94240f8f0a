/*
 * Builds an ad's view tree inside a caller-supplied RelativeLayout instead of inside AdLayout
 * itself. setAdData must run first, because createAdView and createDefaultView read the stored
 * AdBean, AdSizeInfo and touch listener. createAdView arranges a main area (id 70003), an optional
 * logo strip, a title bar and a hint layer according to layoutType, adType, showBanner and
 * hintType. Ad type 2 fills the main area with a mixed template from createDefaultView, type 4
 * fills it with a web view helper, and other types use an ImageView with a title bar. Optional
 * side images are then attached to the main area by addImage.
 */
package com.jalnotra.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotra.obj.AdBean;
import com.jalnotra.obj.AdSizeInfo;
import com.jalnotra.util.DisplayUtil;
import com.jalnotra.web.AdWebViewHelper;
import com.jalnotra.web.listener.AdCallback;
import com.jalnotra.web.listener.AdEventListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 基于RelativeLayout实现的广告展示布局，负责创建广告各部分的视图
 */
public final class AdLayout extends RelativeLayout {
	/**
	 * 图片对象
	 */
	private ImageView mainImage = null, logoImage = null, iconImage;

	/**
	 * Reassigned each time createAdView runs, so they always refer to the most recently built
	 * tree.
	 */
	private TextView titleText = null, hintText = null;
	/**
	 * 当前设备的分辨率信息
	 */
	private double density = 2.0;
	/**
	 * 广告请求返回的实体对象
	 */
	private AdBean adsBean = null;
	/**
	 * 广告尺寸信息
	 */
	private AdSizeInfo adSizeInfo = null;

	/**
	 * 响应点击事件的触屏监听器
	 */
	private OnTouchListener touchListener;

	/**
	 * 广告框架布局对象构造函数
	 * 
	 * @param context
	 *            上下文环境
	 */
	public AdLayout(Context context) {
		super(context);
		// Density is read once here and is not refreshed afterwards.
		density = DisplayUtil.getDensity(getContext());
	}

	/**
	 * 创建混合模板View
	 * 
	 * @return 混合模板的View对象
	 */
	private LinearLayout createDefaultView() {
		// Index 0 is used as the width throughout this method, so every size below scales with
		// screen width. For example, a width of 1080 gives a template of 1080x900.
		int[] screenSize = DisplayUtil.getScreenSize(getContext(), true);
		LinearLayout layout_mixed = new LinearLayout(getContext());
		RelativeLayout adLayout = new RelativeLayout(getContext()), textLayout = new RelativeLayout(
				getContext());
		LinearLayout content = new LinearLayout(getContext());
		LinearLayout layout_content = new LinearLayout(getContext());
		TextView descriptionText = new TextView(getContext());
		Button btn = new Button(getContext());
		iconImage = new ImageView(getContext());
		TextView title = new TextView(getContext());
		TextView subTitleText = new TextView(getContext());

		LinearLayout.LayoutParams mixed = new LinearLayout.LayoutParams(screenSize[0], screenSize[0] * 5
				/ 6);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				screenSize[0] * 140 / 600);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
				screenSize[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		contentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(screenSize[0] / 8,
				screenSize[0] / 8);
		LinearLayout.LayoutParams layout_content_param = new LinearLayout.LayoutParams(
				(screenSize[0] / 3 << 1) - screenSize[0] / 20,
				LayoutParams.MATCH_PARENT);

		layout_content_param.leftMargin = screenSize[0] / 36;
		LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams subTitleParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams contenttextparam = new LinearLayout.LayoutParams(
				screenSize[0] / 10 * 9, LayoutParams.MATCH_PARENT);
		contenttextparam.gravity = Gravity.CENTER_HORIZONTAL;
		RelativeLayout.LayoutParams descriptionTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, screenSize[0] * 5 / 6
						- screenSize[0] * 140 / 600 - screenSize[0] / 12
						- screenSize[0] / 15);
		RelativeLayout.LayoutParams layoutParamsBTN_IN = new RelativeLayout.LayoutParams(
				screenSize[0] / 5 << 1, screenSize[0] / 9);
		layoutParamsBTN_IN.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParamsBTN_IN.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParamsBTN_IN.bottomMargin = screenSize[0] / 15;
		layout_mixed.setId(20001);
		btn.setId(20005);
		btn.setOnTouchListener(touchListener);
		layout_mixed.setOrientation(LinearLayout.VERTICAL);
		layout_content.setOrientation(LinearLayout.HORIZONTAL);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_VERTICAL);
		layout_content.setGravity(Gravity.CENTER_VERTICAL);
		iconImage.setId(70010);

		content.addView(title, titleParam);
		// The subtitle view is added only for a non-empty subtitle, so a missing subtitle leaves
		// the title alone and vertically centred.
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0)
			content.addView(subTitleText, subTitleParam);
		layout_content.addView(iconImage, iconParam);
		layout_content.addView(content, layout_content_param);
		adLayout.addView(layout_content, contentParam);
		textLayout.addView(descriptionText, descriptionTextParams);
		textLayout.addView(btn, layoutParamsBTN_IN);
		layout_mixed.addView(adLayout, layoutParam);
		layout_mixed.addView(textLayout, contenttextparam);
		layout_mixed.setLayoutParams(mixed);

		// A resource stream from the classpath assets folder is decoded as the header background.
		// An IOException from closing the stream is only printed.
		try (InputStream bgStream = getClass().getResourceAsStream("/assets/mixed_bg.jpg")) {
			adLayout.setBackgroundDrawable(new BitmapDrawable(bgStream));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The cast requires the view's context to be an Activity, otherwise it throws
		// ClassCastException.
		double deviceSize = DisplayUtil.getDeviceSize((Activity) getContext());
		// Exactly 1.5 gets the middle set of text sizes, anything larger gets the biggest set, and
		// anything smaller gets the smallest.
		if (deviceSize == 1.5) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else if (deviceSize > 1.5) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		title.setMaxLines(1);
		subTitleText.setMaxLines(1);
		title.setEllipsize(TextUtils.TruncateAt.END);
		subTitleText.setEllipsize(TextUtils.TruncateAt.END);
		descriptionText.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.WHITE);
		subTitleText.setTextColor(Color.WHITE);
		btn.setTextColor(Color.WHITE);
		descriptionText.setTextColor(Color.parseColor(""));
		layout_mixed.setBackgroundColor(Color.parseColor(""));

		title.setText(adsBean.getTitle());
		if (adsBean.getSubTitle() != null && adsBean.getSubTitle().length() > 0) {
			subTitleText.setText(adsBean.getSubTitle());// 描述
		}
		descriptionText.setText(adsBean.getDescription());// 描述
		String action;
		// Action type 2 gets its own button label, and every other type falls to the default
		// label.
		switch (adsBean.getActionType()) {
		case 2:
			action = "";
			break;
		default:
			action = "";
		}
		btn.setText(action);
		Drawable btnBackground = DisplayUtil.createDrawable(getContext(), "");
		btn.setBackgroundDrawable(btnBackground);

		// The caller can read the template's pixel size from adSizeInfo, for example 1080x900.
		adSizeInfo.setAdWidth(mixed.width);
		adSizeInfo.setAdHeight(mixed.height);

		layout_mixed.setOnTouchListener(touchListener);

		return layout_mixed;
	}

	/**
	 * 按布局模式、广告类型与提示类型创建广告的Layout对象
	 * 
	 * @param mLayout
	 *            承载广告的根布局
	 * @param context
	 *            上下文对象
	 * @param layoutType
	 *            布局模式，控制图像、Logo、提示等的相对位置
	 * @param vw
	 *            广告图片的宽度
	 * @param vh
	 *            广告图片的高度
	 * @param hintType
	 *            提示文字的显示方式
	 * @param showBanner
	 *            是否显示底部Logo区域
	 * @param adType
	 *            广告类型
	 * @param rightImage
	 *            右侧副屏图像
	 * @param leftImage
	 *            左侧副屏图像
	 * @param webEvent
	 *            网页事件监听
	 * @param callback
	 *            AdCallback接口实现方法
	 * @return 广告主Layout的ViewGroup对象
	 */
	public final ViewGroup createAdView(RelativeLayout mLayout,
			final Context context, int layoutType, final int vw, final int vh,
			int hintType, boolean showBanner, final int adType,
			String rightImage, String leftImage, AdEventListener webEvent,
			AdCallback callback) {
		int[] screenSize = DisplayUtil.getScreenSize(context, true);
		// Clearing first means a repeated call rebuilds the tree rather than stacking a second
		// copy.
		mLayout.removeAllViews();
		context.getSharedPreferences("sp_spread_info", Context.MODE_PRIVATE);
		mainImage = new ImageView(context);
		AdWebViewHelper adWebViewHelper = new AdWebViewHelper(context,
				webEvent, callback, true);
		WebView webview = adWebViewHelper.getWebView();
		logoImage = new ImageView(context);
		titleText = new TextView(context);
		hintText = new TextView(context);
		ImageView icon = new ImageView(context);
		RelativeLayout mainLayout = new RelativeLayout(context), logoLayout = new RelativeLayout(
				context), hintLayout = new RelativeLayout(context);
		LinearLayout titleBar = new LinearLayout(context);
		try (InputStream iconStream = getClass().getResourceAsStream("/assets/icon_web.png")) {
			icon.setImageDrawable(new BitmapDrawable(iconStream));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// For example, 1080/48 = 22 px of padding on every side of the title-bar icon.
		int padding = screenSize[0] / 48;
		icon.setPadding(padding, padding, padding, padding);
		mainImage.setScaleType(ImageView.ScaleType.MATRIX);
		titleBar.setBackgroundColor(Color.parseColor(""));
		// The title bar is built invisible, and nothing in this class makes it visible.
		titleBar.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams hintTextParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
				vw, vh);

		int topMargin = DisplayUtil.getStatusBarHeight(context);
		int margin = screenSize[0] / 48;
		hintTextParams.addRule(ALIGN_PARENT_TOP);
		hintTextParams.addRule(ALIGN_PARENT_RIGHT);
		hintTextParams.topMargin = topMargin;
		hintText.setPadding(margin, margin, margin, margin);
		hintTextParams.rightMargin = margin;
		hintTextParams.topMargin = margin;

		int adHeight = 0;
		// The logo strip gets a quarter of the width, for example 270 px, only when a banner is
		// wanted and layout -3 (which has no logo strip) is not chosen. Otherwise adLP has zero
		// height.
		if (showBanner && layoutType != -3)
			adHeight = screenSize[0] / 4;
		LayoutParams lp = null;
		// lp positions the title bar. Type 2 gives it zero height, type 4 matches the image width
		// vw, and every other type spans the full width. Types other than 2 and 4 use width/4 as
		// the height.
		switch (adType) {
		case 2:
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			break;
		case 4:
			lp = new LayoutParams(vw, screenSize[0] / 4);
			break;
		default:
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					screenSize[0] / 4);
			break;
		}
		LayoutParams adLP = new LayoutParams(LayoutParams.MATCH_PARENT,
				adHeight);
		LayoutParams screenLP;
		// Except for type 2, which fills the parent, the main area height is the screen height
		// minus the logo strip and the status bar. For example, 1920 - 270 - 60 = 1590.
		if (adType == 2) {
			screenLP = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		} else if (adType == 4) {
			screenLP = new LayoutParams(screenSize[0],
					screenSize[1] - adHeight - topMargin);
		} else {
			screenLP = new LayoutParams(LayoutParams.MATCH_PARENT,
					screenSize[1] - adHeight - topMargin);
		}
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		linearParams.leftMargin = screenSize[0] / 24;
		LinearLayout.LayoutParams closeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 5.0f);

		titleBar.addView(titleText, linearParams);
		titleBar.addView(icon, closeLayoutParams);

		// These ids are relied on later: ABOVE uses 70004, ALIGN_BOTTOM and BELOW use 70001, and
		// addImage looks up 70003. setId must run before those rules read getId().
		mainLayout.setId(70003);
		logoLayout.setId(70004);
		titleBar.setId(70006);
		adWebViewHelper.setId(20007);
		webview.setId(70007);
		mainImage.setId(70001);
		logoImage.setId(70002);
		titleText.setId(70005);
		hintText.setId(70008);
		hintLayout.setId(70009);

		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setMaxLines(2);
		logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mLayout.setLayoutParams(rootParams);
		logoLayout.setGravity(Gravity.CENTER);
		hintText.setGravity(Gravity.CENTER);
		// The hint text size is 17sp at a device size of 3 or more, 12sp below 2, and 14sp in
		// between.
		double deviceSize = DisplayUtil.getDeviceSize((Activity) getContext());
		if (deviceSize >= 3)
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		else if (deviceSize < 2)
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		else
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		hintText.setTextColor(Color.WHITE);

		// Each layout mode pins the main area and the logo strip differently. Modes -3, -1, -2, 1,
		// 2 and 3 stack them with RelativeLayout rules, mode 4 stacks them in a centred vertical
		// LinearLayout, and any other value adds only the logo strip.
		switch (layoutType) {
		case -3:
			screenLP.addRule(ALIGN_PARENT_TOP);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				// The rule is added to screenLP after the helper is added with it. mainLayout is
				// then added below using the same screenLP object.
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				// Index -1 appends the image as the last child.
				mainLayout.addView(mainImage, -1);
				break;
			}
			mLayout.addView(mainLayout, screenLP);
			if (adType != 2 && adType != 4)
				mLayout.addView(titleBar, lp);
			break;
		case -2:
		case -1:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			if (showBanner)
				lp.addRule(ABOVE, logoLayout.getId());
			else
				lp.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				mainLayout.addView(mainImage);
				break;
			}
			logoLayout.addView(logoImage);
			mLayout.addView(mainLayout, screenLP);
			if (adType != 2 && adType != 4)
				mLayout.addView(titleBar, lp);
			mLayout.addView(logoLayout, adLP);
			break;
		case 1:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				// Aligning with id 70001 lays the title bar over the bottom edge of the main
				// image.
				lp.addRule(ALIGN_BOTTOM, 70001);
				mainImageParams.addRule(ALIGN_PARENT_TOP);
				mainLayout.addView(mainImage, mainImageParams);
				mainLayout.addView(titleBar, lp);
				break;
			}
			logoLayout.addView(logoImage);
			mLayout.addView(mainLayout, screenLP);
			mLayout.addView(logoLayout, adLP);
			break;
		case 2:
			screenLP.addRule(ALIGN_PARENT_TOP);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(ALIGN_BOTTOM, 70001);
				// Same as mode 1, except the image is centred in the main area instead of pinned
				// to its top.
				mainImageParams.addRule(CENTER_IN_PARENT);
				mainLayout.addView(mainImage, mainImageParams);
				mainLayout.addView(titleBar, lp);
				break;
			}
			logoLayout.addView(logoImage);
			mLayout.addView(mainLayout, screenLP);
			mLayout.addView(logoLayout, adLP);
			break;
		case 3:
			if (showBanner) {
				// With a banner, the main area ends above the logo strip. Without one, it rests on
				// the bottom, and the strip at 457 is never added.
				screenLP.addRule(ABOVE, logoLayout.getId());
			} else {
				screenLP.addRule(ALIGN_PARENT_BOTTOM);
			}
			adLP.addRule(ALIGN_PARENT_BOTTOM);

			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				screenLP.addRule(CENTER_HORIZONTAL);
				break;
			default:
				lp.addRule(ALIGN_BOTTOM, 70001);
				mainImageParams.addRule(ALIGN_PARENT_BOTTOM);
				mainLayout.addView(mainImage, mainImageParams);
				mainLayout.addView(titleBar, lp);
				break;
			}
			logoLayout.addView(logoImage);
			mLayout.addView(mainLayout, screenLP);
			if (showBanner)
				mLayout.addView(logoLayout, adLP);
			break;
		case 4:
			LinearLayout contentLayout = new LinearLayout(context);
			RelativeLayout.LayoutParams contentV = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentV.addRule(CENTER_IN_PARENT);
			switch (adType) {
			case 2:
				mainLayout.addView(createDefaultView());
				break;
			case 4:
				mainLayout.addView(adWebViewHelper, screenLP);
				mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				break;
			default:
				// Mode 4 places the title bar below the image rather than over it, and ignores the
				// screenLP and adLP rules for the outer layout.
				lp.addRule(BELOW, 70001);
				mainLayout.addView(mainImage, mainImageParams);
				mainLayout.addView(titleBar, lp);
				break;
			}
			logoLayout.addView(logoImage);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.addView(mainLayout);
			contentLayout.addView(logoLayout);
			mLayout.addView(contentLayout, contentV);
			break;
		// For any other layoutType, mainLayout is never attached, so addImage later finds no id
		// 70003 and adds no side images.
		default:
			logoLayout.addView(logoImage);
			adLP.addRule(ALIGN_PARENT_BOTTOM);
			mLayout.addView(logoLayout, adLP);
			break;
		}
		hintLayout.addView(hintText, hintTextParams);
		// Modes 1 and 2 add the hint layer with its text hidden. Mode 3 adds the layer with its
		// text removed. Any other value adds no hint layer.
		switch (hintType) {
		case 1:
			mLayout.addView(hintLayout, hintLayoutParams);
			hintText.setVisibility(View.GONE);
			break;
		case 2:
			mLayout.addView(hintLayout, hintLayoutParams);
			hintText.setVisibility(View.GONE);
			break;
		case 3:
			hintLayout.removeAllViews();
			mLayout.addView(hintLayout, hintLayoutParams);
			break;
		default:
			break;
		}

		// Side images are added only after the main area is attached, because addImage locates it
		// by id.
		if (!TextUtils.isEmpty(leftImage)) {
			addImage(mLayout, 0, adType, leftImage);
		}
		if (!TextUtils.isEmpty(rightImage)) {
			addImage(mLayout, 1, adType, rightImage);
		}

		// The title bar and main image react to touches only when the ad has a non-empty click
		// URL.
		if (adsBean != null && adsBean.getClickUrl() != null
				&& adsBean.getClickUrl().length() > 0) {
			// 所有设置了点击事件的组件
			if (titleBar != null) {
				titleBar.setOnTouchListener(touchListener);
			}
			if (mainImage != null) {
				mainImage.setOnTouchListener(touchListener);
			}
		}
		return mLayout;
	}

	/**
	 * 添加左右侧副屏图像
	 * 
	 * @param mLayout
	 *            广告根布局
	 * @param position
	 *            0为左侧，其他为右侧
	 * @param adType
	 *            广告类型
	 * @param imageUrl
	 *            图像路径
	 */
	private void addImage(ViewGroup mLayout, int position, int adType,
			String imageUrl) {
		BitmapDrawable sideDrawable = null;
		try {
			// Paths starting with /assets are read as classpath resources, and any other path is
			// decoded as a file path.
			if (imageUrl.startsWith("/assets")) {
				try (InputStream imageStream = getClass().getResourceAsStream(imageUrl)) {
					sideDrawable = new BitmapDrawable(imageStream);
				}
			} else {
				sideDrawable = new BitmapDrawable(imageUrl);
			}
			ImageView sideImage = new ImageView(getContext());
			sideImage.setBackgroundDrawable(sideDrawable);
			LayoutParams sideParams = null;
			// The bitmap size is scaled by density band: below 2 doubled, exactly 2 unchanged,
			// above 2 up to 3 times 2.5, above 3 times 3.5. For example, a 100x50 bitmap at
			// density 3 gets 250x125.
			if (density < 2) {
				sideParams = new LayoutParams(
						(int) (2.0 * sideDrawable.getBitmap().getWidth()),
						(int) (2.0 * sideDrawable.getBitmap().getHeight()));
			} else if (density == 2) {
				sideParams = new LayoutParams(sideDrawable.getBitmap()
						.getWidth(), sideDrawable.getBitmap().getHeight());
			} else if (density <= 3) {
				sideParams = new LayoutParams(
						(int) (2.5 * sideDrawable.getBitmap().getWidth()),
						(int) (2.5 * sideDrawable.getBitmap().getHeight()));
			} else if (density > 3) {
				sideParams = new LayoutParams(
						(int) (3.5 * sideDrawable.getBitmap().getWidth()),
						(int) (3.5 * sideDrawable.getBitmap().getHeight()));
			} else {
				sideParams = new LayoutParams(
						(int) (4.5 * sideDrawable.getBitmap().getWidth()),
						(int) (4.5 * sideDrawable.getBitmap().getHeight()));
			}
			// Returns null when the main area was not attached (the default layout mode), and then
			// nothing is added.
			RelativeLayout layout = mLayout
					.findViewById(70003);
			if (layout != null) {
				// The mixed template aligns to the main area's bottom, and other types align to
				// the main image's bottom.
				if (adType == 2) {
					sideParams.addRule(ALIGN_BOTTOM, 70003);
				} else {
					sideParams.addRule(ALIGN_BOTTOM, 70001);
				}

				if (position == 0) {
					sideParams.addRule(ALIGN_PARENT_LEFT);
				} else {
					sideParams.addRule(ALIGN_PARENT_RIGHT);
				}
				layout.addView(sideImage, sideParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置广告请求下载的AdBean实体
	 * 
	 * @param adBean
	 *            广告请求下载的AdBean实体
	 * @param adSizeInfo
	 *            广告尺寸信息
	 * @param touchListener
	 *            响应点击事件的触屏监听器
	 */
	public final void setAdData(AdBean adBean, AdSizeInfo adSizeInfo,
			OnTouchListener touchListener) {
		// Must be called before createAdView, since both build methods read these three fields
		// while constructing views.
		this.adsBean = adBean;
		this.adSizeInfo = adSizeInfo;
		this.touchListener = touchListener;
	}
}
