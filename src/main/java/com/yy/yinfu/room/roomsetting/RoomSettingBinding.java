/*
 * Keeps the room settings views in step with a RoomSettingViewModel by deferring work: setters and
 * live data callbacks only set bits in mDirtyFlags under this object's lock and request a rebind,
 * and executeBindings later takes and clears those bits in one step and updates just the views
 * whose masks match. Slot 0 observes getRoomSettingManagersCount() for roomNameText, slot 1
 * getRoomSettingTags() for roomNoticeText, and slot 2 getRoomSettingModeChangeEvent() for
 * roomPowerText. Click listeners are attached only on a full rebind, and each click reads
 * viewModel and fragmentManager at that moment, so a click before setViewModel does nothing.
 */
package com.yy.yinfu.room.roomsetting;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.yinfu.R;
import com.yy.yinfu.arch.livedata.SingleLiveEvent;
import com.yy.yinfu.room.biz.roomsetting.RoomSettingViewModel;
import com.yy.yinfu.uilib.titlebar.CommonTitleBar;

/**
 * Binds the room settings layout to a RoomSettingViewModel. Three SingleLiveEvent strings fill
 * three text views, and six click targets are served by sourceId in _internalCallbackOnClick().
 */
public class RoomSettingBinding extends ViewDataBinding implements OnClickListener.Listener {
    /**
     * No included sub-layouts, so mapBindings resolves every view from this one layout.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives the views with ids their slots, 10 to 28, in the 29-slot bindings array; slots 0-9 are
     * filled without this table and are the views whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    // Bits 0-2: live data fields, 3: fragment manager, 4: view model, 5: full rebind.
    private long mDirtyFlags;
    @NonNull
    public final TextView dissolveButton;
    @NonNull
    public final EditText editRoomName;
    @NonNull
    public final EditText editRoomNotice;
    @NonNull
    public final ImageView roomCoverImage;
    @Nullable
    private FragmentManager fragmentManager;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final View roomInfoArea;
    @NonNull
    public final CommonTitleBar titleBar;
    @NonNull
    public final TextView inputCountTips;
    @NonNull
    public final TextView roomLabelText;
    @NonNull
    public final View roomStyleArea;
    @NonNull
    public final TextView roomNoticeText;
    @NonNull
    public final TextView tvRoomPower;
    @NonNull
    public final View roomPowerClickArea;
    @NonNull
    public final TextView roomPowerSelector;
    @NonNull
    public final TextView adminLabelText;
    @NonNull
    public final View roomPowerArea;
    @NonNull
    public final TextView roomNameText;
    @NonNull
    public final TextView roomNameEditButton;
    @NonNull
    public final TextView tvRoomStyle;
    @NonNull
    public final View roomLabelArea;
    @NonNull
    public final TextView roomPowerText;
    @NonNull
    public final View viewCoverArea;
    @NonNull
    public final View viewLine;
    @NonNull
    public final View viewLine1;
    @NonNull
    public final View viewLine2;
    @NonNull
    public final View viewLine3;
    @NonNull
    public final View viewLine4;
    @NonNull
    public final View viewLine5;
    @NonNull
    public final View viewLine6;
    /**
     * Read by executeBindings and by each click; while null, every click is ignored and the three
     * text views are given null text.
     */
    @Nullable
    private RoomSettingViewModel viewModel;
    /**
     * Six listeners, built once in the constructor, each forwarding its click to
     * _internalCallbackOnClick() with a fixed sourceId.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback6;

    static {
        sViewsWithIds.put(R.id.title_bar_room_setting, 10);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_cover_area, 11);
        sViewsWithIds.put(R.id.edit_room_name, 12);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line, 13);
        sViewsWithIds.put(R.id.edit_room_notice, 14);
        sViewsWithIds.put(R.id.tv_input_count_tips, 15);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_1, 16);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_style, 17);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_2, 18);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_power, 19);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_power_selector, 20);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_power_click, 21);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_3, 22);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_label, 23);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_4, 24);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_room_setting_administrator, 25);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_5, 26);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.bt_room_setting_dissolve, 27);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_6, 28);
    }

    /**
     * The 3 passed to super is the number of observed live data slots handled by onFieldChange.
     * Views at slots 0-9 have their tag cleared after lookup, while id-mapped views keep theirs.
     * The mDirtyFlags value set here is replaced by 32 in invalidateAll() at the end, so the first
     * executeBindings binds everything.
     */
    public RoomSettingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 3);
        this.mDirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds);
        this.dissolveButton = (TextView) bindings[27];
        this.editRoomName = (EditText) bindings[12];
        this.editRoomNotice = (EditText) bindings[14];
        this.roomCoverImage = (ImageView) bindings[1];
        this.roomCoverImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.roomInfoArea = (View) bindings[9];
        this.roomInfoArea.setTag(null);
        this.titleBar = (CommonTitleBar) bindings[10];
        this.inputCountTips = (TextView) bindings[15];
        this.roomLabelText = (TextView) bindings[23];
        this.roomStyleArea = (View) bindings[6];
        this.roomStyleArea.setTag(null);
        this.roomNoticeText = (TextView) bindings[5];
        this.roomNoticeText.setTag(null);
        this.tvRoomPower = (TextView) bindings[19];
        this.roomPowerClickArea = (View) bindings[21];
        this.roomPowerSelector = (TextView) bindings[20];
        this.adminLabelText = (TextView) bindings[25];
        this.roomPowerArea = (View) bindings[8];
        this.roomPowerArea.setTag(null);
        this.roomNameText = (TextView) bindings[7];
        this.roomNameText.setTag(null);
        this.roomNameEditButton = (TextView) bindings[2];
        this.roomNameEditButton.setTag(null);
        this.tvRoomStyle = (TextView) bindings[17];
        this.roomLabelArea = (View) bindings[4];
        this.roomLabelArea.setTag(null);
        this.roomPowerText = (TextView) bindings[3];
        this.roomPowerText.setTag(null);
        this.viewCoverArea = (View) bindings[11];
        this.viewLine = (View) bindings[13];
        this.viewLine1 = (View) bindings[16];
        this.viewLine2 = (View) bindings[18];
        this.viewLine3 = (View) bindings[22];
        this.viewLine4 = (View) bindings[24];
        this.viewLine5 = (View) bindings[26];
        this.viewLine6 = (View) bindings[28];
        // Stores this binding on the root view, so DataBindingUtil can look it up from that view.
        setRootTag(root);
        // The second argument matches a sourceId case in _internalCallbackOnClick(). Ids and field names do not line up;
        // for example, mCallback1 carries 2 and mCallback2 carries 1.
        this.mCallback1 = new OnClickListener(this, 2);
        this.mCallback2 = new OnClickListener(this, 1);
        this.mCallback3 = new OnClickListener(this, 6);
        this.mCallback4 = new OnClickListener(this, 5);
        this.mCallback5 = new OnClickListener(this, 4);
        this.mCallback6 = new OnClickListener(this, 3);
        invalidateAll();
    }

    /**
     * Assigns rather than ORs bit 5 (32); other pending bits can be dropped because 32 is in every
     * mask in executeBindings, so the next pass refreshes all three text views and attaches all
     * listeners anyway.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 32L;
        }
        requestRebind();
    }

    /**
     * True for any set bit, including bit 3 from setFragmentManager, which updates no view; false
     * only once executeBindings has cleared the flags and nothing has set one since.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void setFragmentManager(@Nullable FragmentManager fragmentManager) {
        // The fragment manager is only read at click time in _internalCallbackOnClick(). Bit 3 (8) is in no mask of
        // executeBindings, so the rebind requested here updates no view.
        this.fragmentManager = fragmentManager;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Bit 4 (16) is in the masks for all three slots, so the next executeBindings re-reads each
     * getter on the new model and moves the live data observers to it; with null, nothing is
     * observed and the texts get null.
     */
    public void setViewModel(@Nullable RoomSettingViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Called when an observed live data slot changes; localFieldId is the slot given to
     * updateLiveDataRegistration (0 managers count, 1 tags, 2 mode change event). Returning true
     * makes the base class schedule a rebind, and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeNameData((SingleLiveEvent) object, fieldId);
            case 1:
                return onChangeNoticeData((SingleLiveEvent) object, fieldId);
            case 2:
                return onChangePowerData((SingleLiveEvent) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Slot 0 handler, for the live data from getRoomSettingManagersCount(). Only fieldId 0 counts
     * as a value change; it sets bit 0 (1), which executeBindings matches with mask 49 to refresh
     * roomNameText alone.
     */
    private boolean onChangeNameData(SingleLiveEvent<String> nameData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    /**
     * Slot 1 handler, for getRoomSettingTags(); bit 1 (2) matches only mask 50 among the three
     * per-view masks, so just roomNoticeText is refreshed.
     */
    private boolean onChangeNoticeData(SingleLiveEvent<String> noticeData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        return true;
    }

    /**
     * Slot 2 handler, for getRoomSettingModeChangeEvent(); bit 2 (4) leads to a refresh of
     * roomPowerText only.
     */
    private boolean onChangePowerData(SingleLiveEvent<String> powerData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        return true;
    }

    /**
     * Masks: 55 = 32|16|4|2|1 gates all live data work, and 49, 50 and 52 each join the
     * full-rebind and view model bits with one slot bit. Example: mDirtyFlags 2 gives 2&49 = 0,
     * 2&50 = 2, 2&52 = 0, so only the tags live data is re-read and only roomNoticeText is set,
     * while listeners stay as they are because 2&32 = 0.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String managerCountData = null;
        String nameData = null;
        String noticeData = null;
        // Snapshot and clear under the lock, so a change arriving during this pass sets fresh bits
        // and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FragmentManager fragmentManager = this.fragmentManager;
        RoomSettingViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 55) != 0) {
            SingleLiveEvent<String> liveData;
            if ((dirtyFlags & 49) != 0) {
                if (viewModel != null) {
                    liveData = viewModel.getRoomSettingManagersCount();
                } else {
                    liveData = null;
                }
                // Points slot 0 at the current live data so later value changes reach
                // onFieldChange; with null, the slot is left observing nothing.
                updateLiveDataRegistration(0, liveData);
                if (liveData != null) {
                    // Reads the value held now; a live data that has no value yet gives null text.
                    managerCountData = liveData.getValue();
                }
            }
            if ((dirtyFlags & 50) != 0) {
                if (viewModel != null) {
                    liveData = viewModel.getRoomSettingTags();
                } else {
                    liveData = null;
                }
                updateLiveDataRegistration(1, liveData);
                if (liveData != null) {
                    nameData = liveData.getValue();
                }
            }
            if ((dirtyFlags & 52) != 0) {
                if (viewModel != null) {
                    liveData = viewModel.getRoomSettingModeChangeEvent();
                } else {
                    liveData = null;
                }
                updateLiveDataRegistration(2, liveData);
                if (liveData != null) {
                    noticeData = liveData.getValue();
                }
            }
        }
        // Only invalidateAll() leaves bit 5 set, so listeners are attached on the first pass and
        // after any later invalidateAll(), not on view model changes.
        if ((dirtyFlags & 32) != 0) {
            // Wiring by sourceId: cover image 1 and name edit button 2 open the cover dialog,
            // label area 3 the change-mode dialog, style area 4 the room label dialog, power area
            // 5 navigates to managers, and info area 6 calls fireRoom.
            this.roomCoverImage.setOnClickListener(this.mCallback2);
            this.roomInfoArea.setOnClickListener(this.mCallback3);
            this.roomStyleArea.setOnClickListener(this.mCallback5);
            this.roomPowerArea.setOnClickListener(this.mCallback4);
            this.roomNameEditButton.setOnClickListener(this.mCallback1);
            this.roomLabelArea.setOnClickListener(this.mCallback6);
        }
        // Tags text goes to roomNoticeText, manager count to roomNameText and the mode change
        // event to roomPowerText, each only when its own mask matched above.
        if ((dirtyFlags & 50) != 0) {
            TextViewBindingAdapter.setText(this.roomNoticeText, nameData);
        }
        if ((dirtyFlags & 49) != 0) {
            TextViewBindingAdapter.setText(this.roomNameText, managerCountData);
        }
        if ((dirtyFlags & 52) != 0) {
            TextViewBindingAdapter.setText(this.roomPowerText, noticeData);
        }
    }

    /**
     * Reads viewModel and fragmentManager at click time rather than when the listener was built,
     * so setters called after binding take effect on the next click. A null viewModel drops the
     * click, while fragmentManager is passed on even if null. Cases 1 and 2 both open the cover
     * dialog.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        boolean hasViewModel = false;
        FragmentManager fragmentManager;
        RoomSettingViewModel viewModel;
        switch (sourceId) {
            case 1:
                fragmentManager = this.fragmentManager;
                viewModel = this.viewModel;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.showCoverDialog(fragmentManager);
                    return;
                }
                return;
            case 2:
                fragmentManager = this.fragmentManager;
                viewModel = this.viewModel;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.showCoverDialog(fragmentManager);
                    return;
                }
                return;
            case 3:
                fragmentManager = this.fragmentManager;
                viewModel = this.viewModel;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.showChangeModeDialog(fragmentManager);
                    return;
                }
                return;
            case 4:
                fragmentManager = this.fragmentManager;
                viewModel = this.viewModel;
                if (viewModel != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    viewModel.showRoomLabelDialog(fragmentManager);
                    return;
                }
                return;
            // Cases 5 and 6 pass the clicked view rather than the fragment manager.
            case 5:
                RoomSettingViewModel model = this.viewModel;
                if (model != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    model.navigateToManagers(callbackArg_0);
                    return;
                }
                return;
            case 6:
                model = this.viewModel;
                if (model != null) {
                    hasViewModel = true;
                }
                if (hasViewModel) {
                    model.fireRoom(callbackArg_0);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
