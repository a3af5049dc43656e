/*
 * Collects a handwritten signature on a PaintView and records each touch point into a PathNode. On
 * confirm, it watermarks the drawn bitmap with the user name, time and approval name, saves it as
 * a JPEG, and sends an AddCommentRequest. With a workflow it submits directly; otherwise a dialog
 * offers picking the next approver through ContactsActivity (request 710) or ending. A signature
 * picked from the history screen (request 771) goes through the same watermark-and-submit path.
 * signImagePath is the shared state: saveSignedImage sets it, clearSignature clears it, and
 * submitApproval reads it to decide whether to attach an image.
 */
package com.tormerex.cloud.approval.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormerex.cloud.activity.BaseActivity;
import com.tormerex.cloud.activity.ContactsActivity;
import com.tormerex.cloud.app.AppContext;
import com.tormerex.cloud.approval.R;
import com.tormerex.cloud.approval.config.PenConfig;
import com.tormerex.cloud.approval.request.AddCommentRequest;
import com.tormerex.cloud.approval.signature.SignatureManager;
import com.tormerex.cloud.approval.view.PaintView;
import com.tormerex.cloud.bean.CustomTheme;
import com.tormerex.cloud.bean.PathNode;
import com.tormerex.cloud.bean.SelectImage;
import com.tormerex.cloud.bean.SimpleUser;
import com.tormerex.cloud.net.request.RequestManager;
import com.tormerex.cloud.utils.DateUtils;
import com.tormerex.cloud.utils.DialogUtil;
import com.tormerex.cloud.utils.ImageOptions;
import com.tormerex.cloud.utils.JsonUtil;
import com.tormerex.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignMainActivity extends BaseActivity{
	
	private PaintView paintView;
	private PathNode pathNode;
	/**
	 * Replaced by the intent extra in onCreate, then passed to the contacts picker as "hideIds".
	 */
	private ArrayList<String> hideUserIds = new ArrayList<>();
	private String approvalId;
	private boolean hasWorkFlow;
	private String approvalName;
	private String watermarkText;
	private Bitmap watermarkedBitmap;
	/**
	 * submitApproval attaches an image only when this is non-empty.
	 */
	private String signImagePath;

	@Override
	public CustomTheme initCustomTheme() {
		return CustomTheme.YELLOW;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.iv_sign_history) {
			// The chosen file comes back in onActivityResult as the "path" extra under request
			// code 771.
			jumpToActivityForResult(SignHistoryActivity.class, 771);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			// Code 710 is the contacts picker started by handleChoice; the picked user becomes the
			// next approver and the method returns at once.
			if(requestCode == 710){
				//选择审批人
				SimpleUser nextUser = (SimpleUser) data.getSerializableExtra("selectUser");
				LogUtil.log("nextUser----"+nextUser.UserName);
				submitApproval(nextUser);
				return;
			}else if(requestCode==771){
				// A history image is watermarked and saved exactly like a freshly drawn signature
				// before submitting.
				Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("path"));
				saveSignedImage(bitmap);
				if (hasWorkFlow) {
					submitApproval(null);
				} else {
					showChoiceDialog();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_activity_sign_main_layout);
		Intent it = getIntent();
		approvalId = it.getStringExtra("approvalId");
		approvalName = it.getStringExtra("name");
		hasWorkFlow = it.getBooleanExtra("HasWorkFlow", false);
		hideUserIds = it.getStringArrayListExtra("hideUserIds");
		setupViews();
	}
	
	private void setupViews() {
		pathNode = new PathNode();
		getHeadBar().setCustomTheme(CustomTheme.YELLOW);
		// Converts 36 density-independent units to pixels, e.g. density 2.0 gives 72 px.
		getHeadBar().setBarHeight((int)(AppContext.getInstance().getDensity() * 36.0F));
		getHeadBar().setTitleText("签字确认");
		getHeadBar().setRightText("确定");
		getHeadBar().setRightVisible(true);
		getHeadBar().setRight2Text("清除");
		getHeadBar().setRightListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving first makes signImagePath ready before submitApproval reads it; with no
				// strokes recorded, nothing is saved.
				saveSignatureIfDrawn();
				if (hasWorkFlow) {
					submitApproval(null);
				} else {
					showChoiceDialog();
				}
			}
		});
		getHeadBar().setRight2Listener(new View.OnClickListener() {
			public void onClick(View v) {
				clearSignature();
				// The clear button stays hidden until the next stroke, when onPath shows it again.
				getHeadBar().setRight2Visible(false);
			}
		});
		paintView = (PaintView) findViewById(R.id.paintView);
		paintView.setup(true, pathNode);
		paintView.setOnPathListener(new PaintView.OnPathListener() {
			@Override
			public void onPath(float x, float y, int TouchEvent, boolean isPaint) {
				getHeadBar().setRight2Visible(true);
				PathNode.Node node = new PathNode.Node();
				node.x = paintView.scaleCoordinate(x);
				node.y = paintView.scaleCoordinate(y);
				// Pen nodes carry color and width, eraser nodes only eraser width, each read from
				// PenConfig at touch time.
				if (isPaint) {
					node.PenColor = PenConfig.penColor;
					node.PenWidth = PenConfig.penWidth;
				} else {
					node.EraserWidth = PenConfig.eraserWidth;
				}
				node.IsPaint = isPaint;
				node.TouchEvent = TouchEvent;
				node.time = System.currentTimeMillis();
				pathNode.addNode(node);
			}
		});
	}
	
	private void handleChoice(int which) {
		// which is the dialog item index: 0 picks the next approver, 1 ends; index 2 is filtered
		// out by showChoiceDialog.
		switch (which) {
		case 0:
			//转交
			Intent it = new Intent(mContext, ContactsActivity.class);
			it.putExtra("title", "选择审批人");
			it.putExtra("choose", true);
			it.putExtra("hideIds", hideUserIds);
			it.putExtra("hideSelf", true);				//隐藏自己
			it.putExtra("singleSelect", true);
			// The result returns to onActivityResult with code 710.
			jumpToActivityForResult(it, getCustomTheme(), 710);
			break;
		case 1:
			//结束
			submitApproval(null);
			break;
		default:
			break;
		}
	}
	
	private void saveSignedImage(Bitmap sourceBitmap) {
		// Anchors the watermark 40 px from the left and 40 px above the bottom, e.g. a 400 px tall
		// bitmap gives (40, 360).
		PointF p = new PointF(40, sourceBitmap.getHeight() - 40);
		String time = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
		watermarkText = AppContext.getInstance().getUser().UserName + " 签于 " + time + " 用于" + approvalName;
		// 0xFF999999 is an opaque gray in ARGB.
		watermarkedBitmap = ImageOptions.addWatermark(this, sourceBitmap, watermarkText, p, 0xFF999999);
		signImagePath = ImageOptions.createImagePath(Bitmap.CompressFormat.JPEG);
		ImageOptions.saveBitmap(watermarkedBitmap, Bitmap.CompressFormat.JPEG, 100, false, signImagePath);
	}
	
	private void submitApproval(SimpleUser nextUser) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("approvalId", approvalId);
		params.put("type", "1");
		if (!TextUtils.isEmpty(signImagePath)) {
			List<SelectImage> imageList = new ArrayList<SelectImage>();
			imageList.add(new SelectImage(signImagePath, SelectImage.Type.PICK, System.currentTimeMillis()));
			params.put("images", JsonUtil.toJson(imageList));
		}
		if (nextUser != null) {
			params.put("nextUserId", nextUser.Id);
			params.put("nextUserName", nextUser.UserName);
			LogUtil.log("nextUserName---"+nextUser.UserName);
		}
		RequestManager.send(new AddCommentRequest("ApprovalAddCommentActivity", params));
		// The activity closes right after the request is handed to RequestManager, without waiting
		// for a response.
		destroyCurrentActivity();
	}
	
	private void showChoiceDialog() {
		DialogUtil.createBuilder(this).setTitle("提示").setItems(new String[] { "选择下一审批人", "结束该审批", "取消" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 2 is the cancel item, so the dialog simply closes.
				if (which != 2) {
					handleChoice(which);
				}
			}
		}).show();
	}

	private void clearSignature() {
		paintView.clearCanvas();
		paintView.resetCanvas();
		pathNode.clearList();
		// Resetting the path lets a later confirm go out without the old image.
		signImagePath = null;
	}

	private void saveSignatureIfDrawn() {
		// Only recorded path nodes count as a signature; the bitmap itself is not checked.
		if (pathNode.getPathList() != null && !pathNode.getPathList().isEmpty()) {
			//有签字时先保存签字图片
			Bitmap sourceBitmap = paintView.getmBitmap();
			saveSignedImage(sourceBitmap);
			// SignatureManager receives the raw bitmap, not the watermarked copy.
			SignatureManager.save(sourceBitmap);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The canvas view is paused together with the activity.
		paintView.pause();
	}

}
