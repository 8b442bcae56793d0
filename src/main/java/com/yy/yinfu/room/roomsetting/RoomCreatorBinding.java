/*
 * Binds a layout's views to a RoomCreatorViewModel: the constructor maps 23 view slots, builds
 * seven click callbacks and schedules a full rebind. Setting the view model or fragment manager,
 * or a change in one of three observed LiveData strings, sets a dirty bit and requests a rebind.
 * executeBindings() then takes and clears the bits under the lock, re-registers the LiveData it
 * reads and writes only the texts whose bits are set. Clicks arrive in _internalCallbackOnClick
 * with the callback's id and go to the current view model, with the fragment manager where the
 * handler takes one.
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
import com.yy.yinfu.room.biz.creator.RoomCreatorViewModel;
import com.yy.yinfu.uilib.titlebar.CommonTitleBar;
import com.yy.yinfu.uilib.widget.CheckableImageView;

/**
 * Dirty bits: 0x1 title, 0x2 notice, 0x4 shareDesc, 0x8 fragmentManager, 0x10 viewModel, 0x20 full
 * rebind. Every mask tested in executeBindings() contains 0x10 and 0x20, so a new view model or a full rebind
 * refreshes all three texts.
 */
public class RoomCreatorBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 8 to 22 of the bindings array, for views that have an id but no binding tag;
     * mapBindings places each such view at its slot, while slots 0 to 7 come from the layout's
     * binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final EditText editRoomName;
    @NonNull
    public final EditText editRoomNotice;
    @NonNull
    public final ImageView imgBack;
    @NonNull
    public final CheckableImageView imgShareQq;
    @NonNull
    public final CheckableImageView imgShareQqZone;
    @NonNull
    public final CheckableImageView imgShareWx;
    @NonNull
    public final CheckableImageView imgShareWxFriends;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    public final CommonTitleBar titleBar;
    @NonNull
    public final TextView tvInputCountTips;
    /**
     * Each callback is built with the id that _internalCallbackOnClick switches on, and the field
     * suffix equals that id; for example, mCallback4 has id 4 and is set on tvCancel.
     */
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback7;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;
    @NonNull
    public final TextView tvCreate;
    @NonNull
    public final TextView tvPrivacy;
    @NonNull
    public final TextView tvCancel;
    @NonNull
    public final TextView tvNotice;
    @NonNull
    public final TextView tvShareWx;
    @NonNull
    public final TextView tvShareQq;
    @NonNull
    public final TextView tvShareTips;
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

    // variables
    @Nullable
    private FragmentManager fragmentManager;
    /**
     * With no view model, executeBindings() drops all three LiveData registrations and writes null
     * texts, and every click is ignored.
     */
    @Nullable
    private RoomCreatorViewModel viewModel;

    static {
        // Each slot here must equal the index the constructor reads; for example,
        // R.id.edit_room_name goes to slot 10, which becomes editRoomName. The ids come from two R
        // classes, and both must match ids in the inflated layout.
        sViewsWithIds.put(R.id.title_bar_common_home, 8);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_cover_area, 9);
        sViewsWithIds.put(R.id.edit_room_name, 10);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line, 11);
        sViewsWithIds.put(R.id.edit_room_notice, 12);
        sViewsWithIds.put(R.id.tv_input_count_tips, 13);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_1, 14);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_2, 15);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_3, 16);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.view_line_4, 17);
        sViewsWithIds.put(com.yy.yinfu.room.R.id.tv_share_tips, 18);
        sViewsWithIds.put(R.id.img_share_wx, 19);
        sViewsWithIds.put(R.id.img_share_wx_friends, 20);
        sViewsWithIds.put(R.id.img_share_qq, 21);
        sViewsWithIds.put(R.id.img_share_qq_zone, 22);
    }

    public RoomCreatorBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observed LiveData fields: local ids 0 title, 1 notice, 2 shareDesc.
        // It must match onFieldChange and the updateLiveDataRegistration calls in executeBindings().
        super(bindingComponent, root, 3);
        // 23 is one more than the highest slot, 22.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds);
        this.editRoomName = (EditText) bindings[10];
        this.editRoomNotice = (EditText) bindings[12];
        this.imgBack = (ImageView) bindings[1];
        // The root and slots 1 to 7 were found by their binding tag; the tag is cleared once the
        // view is mapped.
        this.imgBack.setTag(null);
        this.imgShareQq = (CheckableImageView) bindings[21];
        this.imgShareQqZone = (CheckableImageView) bindings[22];
        this.imgShareWx = (CheckableImageView) bindings[19];
        this.imgShareWxFriends = (CheckableImageView) bindings[20];
        // Slot 0 is the layout root; it is kept private and only untagged.
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleBar = (CommonTitleBar) bindings[8];
        this.tvInputCountTips = (TextView) bindings[13];
        this.tvCreate = (TextView) bindings[6];
        this.tvCreate.setTag(null);
        this.tvPrivacy = (TextView) bindings[7];
        this.tvPrivacy.setTag(null);
        this.tvCancel = (TextView) bindings[4];
        this.tvCancel.setTag(null);
        this.tvNotice = (TextView) bindings[5];
        this.tvNotice.setTag(null);
        this.tvShareWx = (TextView) bindings[2];
        this.tvShareWx.setTag(null);
        this.tvShareQq = (TextView) bindings[3];
        this.tvShareQq.setTag(null);
        this.tvShareTips = (TextView) bindings[18];
        this.viewCoverArea = (View) bindings[9];
        this.viewLine = (View) bindings[11];
        this.viewLine1 = (View) bindings[14];
        this.viewLine2 = (View) bindings[15];
        this.viewLine3 = (View) bindings[16];
        this.viewLine4 = (View) bindings[17];
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // listeners
        mCallback4 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 5);
        mCallback7 = new OnClickListener(this, 7);
        mCallback6 = new OnClickListener(this, 6);
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        // Schedules the first full rebind, which attaches the seven listeners and reads the view
        // model if one has been set by then.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment, not OR: since 0x20 is in every mask tested, a full rebind covers
            // any bits already pending, and it also replaces the field's starting value of -1 when
            // the constructor calls this.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true after any setter or LiveData change until executeBindings() takes the
            // bits.
            return dirtyFlags != 0;
        }
    }

    public void setFragmentManager(@Nullable FragmentManager FragmentManager) {
        this.fragmentManager = FragmentManager;
        synchronized (this) {
            // 0x8 is in no mask in executeBindings(), so a new FragmentManager changes no view. Click handlers
            // read the field when the click happens.
            dirtyFlags |= 0x8L;
        }
        // Tells callbacks added through addOnPropertyChangedCallback that property id 1 changed;
        // this does not update any view itself.
        notifyPropertyChanged(1);
        // requestRebind() schedules executeBindings() instead of running it now, so calling both
        // setters in a row leads to one pass with 0x18 set.
        super.requestRebind();
    }

    public void setViewModel(@Nullable RoomCreatorViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // A new model is re-read in all three blocks of executeBindings(), where
            // updateLiveDataRegistration moves each observer off the previous model's LiveData and
            // onto the new one.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index that executeBindings() passes to updateLiveDataRegistration.
        switch (localFieldId) {
            case 0:
                return onChangeTitle((SingleLiveEvent<java.lang.String>) object, fieldId);
            case 1:
                return onChangeNotice((SingleLiveEvent<java.lang.String>) object, fieldId);
            case 2:
                return onChangeShareDesc((SingleLiveEvent<java.lang.String>) object, fieldId);
        }
        // An unknown id reports no change, so the base class does not request a rebind.
        return false;
    }

    private boolean onChangeTitle(SingleLiveEvent<java.lang.String> Title, int fieldId) {
        // A LiveData change arrives with fieldId 0; returning true makes the base class request a
        // rebind, which refreshes the title text because bit 0x1 is in mask 0x31.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeNotice(SingleLiveEvent<java.lang.String> Notice, int fieldId) {
        // Bit 0x2 is tested only by masks 0x37 and 0x32, that is, the notice read and the
        // tvShareQq text.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeShareDesc(SingleLiveEvent<java.lang.String> ShareDesc, int fieldId) {
        // Bit 0x4 is tested only by masks 0x37 and 0x34, that is, the shareDesc read and the
        // tvPrivacy text.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared under the lock before any view is touched. A LiveData
        // change arriving during this pass therefore sets new bits and schedules another pass
        // instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelTitleValue = null;
        android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
        java.lang.String viewModelNoticeValue = null;
        SingleLiveEvent<java.lang.String> viewModelNotice = null;
        RoomCreatorViewModel viewModel = this.viewModel;
        java.lang.String viewModelShareDescValue = null;
        SingleLiveEvent<java.lang.String> viewModelTitle = null;
        SingleLiveEvent<java.lang.String> viewModelShareDesc = null;
        // 0x37 is the union of the three text masks. For example, dirtyFlags 0x2 after a notice
        // change passes here and in the 0x32 block only, so title and shareDesc are neither
        // re-read nor re-set.
        if ((dirtyFlags & 0x37L) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
                // Called even with null, so an earlier observer at id 0 is removed; given a
                // LiveData it starts observing it, and that LiveData's next change reaches
                // onChangeTitle.
                updateLiveDataRegistration(0, viewModelTitle);

                if (viewModelTitle != null) {
                    // read viewModel.title.getValue()
                    viewModelTitleValue = viewModelTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                if (viewModel != null) {
                    // read viewModel.notice
                    viewModelNotice = viewModel.getNotice();
                }
                // Same pattern as id 0, for the notice LiveData at id 1; this id must match case 1
                // in onFieldChange.
                updateLiveDataRegistration(1, viewModelNotice);

                if (viewModelNotice != null) {
                    // read viewModel.notice.getValue()
                    viewModelNoticeValue = viewModelNotice.getValue();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // read viewModel.shareDesc
                    viewModelShareDesc = viewModel.getShareDesc();
                }
                // Id 2 pairs with case 2 in onFieldChange; a change there sets bit 0x4, which
                // brings this block back.
                updateLiveDataRegistration(2, viewModelShareDesc);

                if (viewModelShareDesc != null) {
                    // read viewModel.shareDesc.getValue()
                    viewModelShareDescValue = viewModelShareDesc.getValue();
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x20L) != 0) {
            // Listeners are attached only on a full rebind, i.e. after invalidateAll(), including the call in
            // the constructor.
            this.imgBack.setOnClickListener(mCallback1);
            this.tvCreate.setOnClickListener(mCallback6);
            this.tvPrivacy.setOnClickListener(mCallback7);
            this.tvCancel.setOnClickListener(mCallback4);
            this.tvNotice.setOnClickListener(mCallback5);
            this.tvShareWx.setOnClickListener(mCallback2);
            this.tvShareQq.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // tvPrivacy shows shareDesc, tvNotice shows title and tvShareQq shows notice. Each
            // text is written under the same mask as the read that filled it, and is null when
            // there is no view model, no LiveData or no value yet.
            TextViewBindingAdapter.setText(this.tvPrivacy, viewModelShareDescValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.tvNotice, viewModelTitleValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            TextViewBindingAdapter.setText(this.tvShareQq, viewModelNoticeValue);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Callback id to target: 1 imgBack calls onImageClick, 2 tvShareWx and 3 tvShareQq call
        // onNoticeClick, 4 tvCancel and 5 tvNotice call onTitleClick, 6 tvCreate and 7 tvPrivacy
        // call onShareDescClick.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // fragmentManager
                android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                // A click while no view model is set does nothing; fragmentManager is passed even
                // when it is null.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onImageClick(fragmentManager);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // fragmentManager
                android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onNoticeClick(fragmentManager);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // fragmentManager
                android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onNoticeClick(fragmentManager);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // fragmentManager
                android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onTitleClick(fragmentManager);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // fragmentManager
                android.support.v4.app.FragmentManager fragmentManager = this.fragmentManager;
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;




                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onTitleClick(fragmentManager);
                }
                break;
            }
            // Cases 6 and 7 call onShareDescClick() without arguments, so they do not read
            // fragmentManager.
            case 6: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onShareDescClick();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel
                RoomCreatorViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onShareDescClick();
                }
                break;
            }
        }
    }

    // dirty flag
    private long dirtyFlags = -1;
}
