package tv.athena.util.toast

import android.widget.Toast
import tv.athena.util.AppContext

object ToastUtil {

    fun showToast(text: String) {
        Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show()
    }

    fun show(text: String) = showToast(text)
}
