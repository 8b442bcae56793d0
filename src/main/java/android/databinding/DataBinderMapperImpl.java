/*
 * Maps a data-binding layout id to its binding: the room setting layout gets RoomSettingBinding
 * and the room creator layout gets RoomCreatorBinding.
 */
package android.databinding;

import android.view.View;

import com.yy.yinfu.room.R;
import com.yy.yinfu.room.roomsetting.RoomCreatorBinding;
import com.yy.yinfu.room.roomsetting.RoomSettingBinding;

/** Generated form: the binding class of each data-binding layout of the app. */
public class DataBinderMapperImpl {
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_room_setting) {
            return new RoomSettingBinding(component, view);
        } else if (layoutId == R.layout.activity_room_creator) {
            return new RoomCreatorBinding(component, view);
        }
        // Any other layout id gets null, so callers must handle layouts that have no binding.
        return null;
    }
}
