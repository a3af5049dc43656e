/*
 * Shows a group avatar either as one team icon image or as a grid of up to four member avatars
 * drawn by TextHeadView. Two full-size layers share the view, imageView for an icon or resource
 * and groupLayout for the grid, and the show methods keep only one of them visible. showTeam reads
 * the team and its members from TeamDataCache, keeps at most four members not hidden by the shared
 * HideController, and lays them out in rows. When no members are cached it fetches them, and
 * MemberCallback redraws the matching attached views once they arrive. Rows and head views taken
 * out of the grid are pooled and reused by the next layout.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群组头像
 */
public class GroupHeadView extends RelativeLayout implements ImageLoadingListener {
    // view
    private ImageView imageView;
    /**
     * Vertical column with a weight sum of 2, so each row given weight 1 takes half the height; it
     * lies over imageView and holds either one head view directly or one or two rows.
     */
    private LinearLayout groupLayout;

    /**
     * Team id currently shown, or null while plain users are shown, so that a late member fetch
     * for some team does not redraw this view.
     */
    private String id;
    /**
     * The users behind the current grid; getCurUsers hands out this same list, not a copy.
     */
    private List<HeadUser> curUsers = new ArrayList<>();
    /**
     * Pool of head views detached by removeAll, handed back out by getUserHeadView before any new
     * one is built.
     */
    private List<TextHeadView> heads = new ArrayList<>();
    /**
     * Pool of emptied row layouts detached by removeAll, handed back out by getLayout.
     */
    private List<LinearLayout> layouts = new ArrayList<>();
    /**
     * Static, so one filter applies to every GroupHeadView; null means no member is skipped.
     */
    private static HideController hideController;

    public GroupHeadView(Context context) {
        this(context, null);
    }

    public GroupHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        groupLayout = new LinearLayout(context);
        // With a weight sum of 2 and centred gravity, a single half-height row (the two-user case)
        // sits in the middle band rather than at the top.
        groupLayout.setWeightSum(2);
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams groupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // imageView is added first, so groupLayout draws above it; showImageView and showUserView
        // switch which layer is visible.
        addView(imageView, imageParams);
        addView(groupLayout, groupParams);
    }

    /**
     * Takes a pooled or new head view, binds the user to it, then adds it to the given parent with
     * the caller's size and weight.
     */
    private void addHeadView(LinearLayout iconLayout, HeadUser user, LinearLayout.LayoutParams params) {
        TextHeadView headView = getUserHeadView();
        headView.showUser(user);
        iconLayout.addView(headView, params);
    }

    /**
     * Rows in the pool were emptied by removeAll, so a pooled row comes back with no children and
     * the same horizontal, centred setup as a new one.
     */
    private LinearLayout getLayout() {
        if (layouts.size() > 0) {
            return layouts.remove(0);
        } else {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(2);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            return layout;
        }
    }

    private TextHeadView getUserHeadView() {
        if (heads.size() > 0) {
            return heads.remove(0);
        } else {
            return new TextHeadView(getContext());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the view in the static list that MemberCallback scans, so only views attached
        // to a window get redrawn by other views' member fetches.
        views.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        views.remove(this);
    }

    /**
     * 清除自己放置的视图
     */
    private void removeAll() {
        // Each child is emptied and detached before it goes into a pool, because Android will not
        // add a view that still has a parent; rows come back empty and heads come back free to
        // join any row.
        while (groupLayout.getChildCount() > 0) {
            View childAt = groupLayout.getChildAt(0);
            if (childAt instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) childAt;
                layouts.add(layout);
                while (layout.getChildCount() > 0) {
                    View view = layout.getChildAt(0);
                    if (view instanceof TextHeadView) {
                        heads.add((TextHeadView) view);
                    }
                    layout.removeView(view);
                }
            } else if (childAt instanceof TextHeadView) {
                heads.add((TextHeadView) childAt);
            }
            groupLayout.removeView(childAt);
        }
    }

    /**
     * Returns the live list, so callers see later changes made by showUsers and reset.
     */
    public List<HeadUser> getCurUsers() {
        return curUsers;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**************************************** ImageLoadingListener ****************************************/

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Only a completed team icon load switches to the image layer; failed or cancelled loads
        // leave whichever layer was already visible.
        showImageView();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /****************************************** Public ******************************************/

    public void reset() {
        // Empties the grid into the pools but leaves id, layer visibility and any image in
        // imageView untouched.
        curUsers.clear();
        removeAll();
    }

    public void setImageResource(@DrawableRes int resId) {
        // Cancelling first stops a team icon still loading from later replacing the resource and
        // switching layers in onLoadingComplete.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        showImageView();
        imageView.setImageResource(resId);
    }

    public void showTeam(String tid) {
        // The id is stored before updateTeamView runs, because both that method and MemberCallback
        // read it to decide what to draw.
        id = tid;
        updateTeamView();
    }

    public void showUser(HeadUser user) {
        // Clearing id keeps member fetches started for an earlier team from redrawing this view
        // over the user.
        id = null;
        List<HeadUser> users = new ArrayList<>();
        users.add(user);
        showUsers(users);
    }

    public void showUser(String id, String account, String name, String iconUrl) {
        this.id = null;
        List<HeadUser> users = new ArrayList<>();
        users.add(new HeadUser(id, account, name, iconUrl));
        showUsers(users);
    }

    public void showUser(List<HeadUser> users) {
        id = null;
        showUsers(users);
    }

    private void showImageView() {
        groupLayout.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.VISIBLE);
    }

    private void showUserView() {
        groupLayout.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.INVISIBLE);
    }

    private void showUsers(List<HeadUser> users) {
        // A null list changes nothing, so the previous content stays on screen.
        if (users != null) {
            // Cancelling a pending team icon load stops its onLoadingComplete from hiding the grid
            // built below.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            curUsers.clear();
            curUsers.addAll(users);

            removeAll();
            showUserView();
            // One user: the head view fills the column directly, with no row.
            if (curUsers.size() == 1) {
                addHeadView(groupLayout, curUsers.get(0), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            } else if (curUsers.size() == 2) {
                LinearLayout iconLayout = getLayout();
                LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param0.weight = 1.0f;
                addHeadView(iconLayout, curUsers.get(0), param0);

                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param1.weight = 1.0f;
                addHeadView(iconLayout, curUsers.get(1), param1);

                LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainParam.weight = 1.0f;
                groupLayout.addView(iconLayout, mainParam);
            } else if (curUsers.size() == 3) {
                LinearLayout iconLayout0 = getLayout();
                LinearLayout.LayoutParams param00 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param00.weight = 1.0f;
                addHeadView(iconLayout0, curUsers.get(0), param00);

                LinearLayout.LayoutParams param01 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param01.weight = 1.0f;
                addHeadView(iconLayout0, curUsers.get(1), param01);

                LinearLayout.LayoutParams mainParam0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainParam0.weight = 1.0f;
                groupLayout.addView(iconLayout0, mainParam0);

                LinearLayout iconLayout1 = getLayout();
                LinearLayout.LayoutParams param10 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param10.weight = 1.0f;
                addHeadView(iconLayout1, curUsers.get(2), param10);

                LinearLayout.LayoutParams mainParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainParam1.weight = 1.0f;
                groupLayout.addView(iconLayout1, mainParam1);
            } else if (curUsers.size() < 4) {
                return;
            } else {
                LinearLayout iconLayout0 = getLayout();

                LinearLayout.LayoutParams param00 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param00.weight = 1.0f;
                addHeadView(iconLayout0, curUsers.get(0), param00);

                LinearLayout.LayoutParams param01 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param01.weight = 1.0f;
                addHeadView(iconLayout0, curUsers.get(1), param01);

                LinearLayout.LayoutParams mainParam0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainParam0.weight = 1.0f;
                groupLayout.addView(iconLayout0, mainParam0);

                LinearLayout iconLayout1 = getLayout();
                LinearLayout.LayoutParams param10 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param10.weight = 1.0f;
                addHeadView(iconLayout1, curUsers.get(2), param10);

                LinearLayout.LayoutParams param11 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param11.weight = 1.0f;
                addHeadView(iconLayout1, curUsers.get(3), param11);

                LinearLayout.LayoutParams mainParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                mainParam1.weight = 1.0f;
                groupLayout.addView(iconLayout1, mainParam1);
            }
        }
    }

    private void updateTeamView() {
        // Builds the grid only for a team the user belongs to. For example, with six cached
        // members where the second is hidden, members 1, 3, 4 and 5 are shown. If every member is
        // hidden the list is empty and the grid is blank.
        if (!TextUtils.isEmpty(id)) {
            Team team = TeamDataCache.getInstance().getTeamById(id);
            if (team != null && team.isMyTeam()) {
                List<TeamMember> members = TeamDataCache.getInstance().getTeamMemberList(id);
                if (members.size() > 0) {
                    List<HeadUser> headUsers = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        if (hideController != null && hideController.hide(members.get(i).getAccount())) {
                            continue;
                        }
                        headUsers.add(new HeadUser(null, members.get(i).getAccount(), null, null));
                        if (headUsers.size() == 4) {
                            break;
                        }
                    }
                    showUsers(headUsers);
                } else {
                    // No cached members yet: the fetch runs asynchronously and the callback calls
                    // updateTeamView again with the team id it was started for.
                    TeamDataCache.getInstance().fetchTeamMemberList(id, new MemberCallback(id));
                }
                teamIds.add(id);
            }

            // A team icon takes priority: it loads over the grid, and onLoadingComplete switches
            // to it. A member team without an icon keeps the grid, and a missing or non-member
            // team falls back to the default team icon.
            if (team != null && !TextUtils.isEmpty(team.getIcon())) {
                ImageLoader.getInstance().displayImage(team.getIcon(), imageView, TextHeadView.options, this);
            } else if (team == null || !team.isMyTeam()) {
                Drawable drawable = getContext().getResources().getDrawable(NimUIKitImpl.getOptions().teamDefaultIcon);
                // Only a BitmapDrawable's bitmap can be taken here; any other drawable type clears
                // the image instead.
                if (drawable instanceof BitmapDrawable) {
                    imageView.setImageBitmap(((BitmapDrawable)drawable).getBitmap());
                } else {
                    imageView.setImageBitmap(null);
                }
                showImageView();
            }
        }
    }

    /**
     * Decides per account whether a member is left out of team grids; it is applied in member
     * order before the four-member cap.
     */
    public interface HideController {
        public boolean hide(String account);
    }

    public static void setHideController(HideController _hideController) {
        hideController = _hideController;
    }

    /****************************************** Team Icon (Static) ******************************************/

    private static List<GroupHeadView> views = new ArrayList<>();

    private static final Set<String> teamIds = new HashSet<>();

    /**
     * Inner class, so it keeps a reference to the view that started the fetch; failed fetches are
     * ignored.
     */
    class MemberCallback implements SimpleCallback<List<TeamMember>> {

        String holdTeamId;

        public MemberCallback(String holdTeamId) {
            this.holdTeamId = holdTeamId;
        }

        @Override
        public void onResult(boolean success, List<TeamMember> result, int code) {
            if (!success) {
                return;
            }
            // If the starting view still shows this team, only that view is redrawn; otherwise
            // every attached view now showing the team is redrawn.
            if (TextUtils.equals(holdTeamId, id)) {
                updateTeamView();
            } else {
                for (GroupHeadView v : views) {
                    if (TextUtils.equals(v.id, holdTeamId)) {
                        v.updateTeamView();
                    }
                }
            }
        }
    }
}
