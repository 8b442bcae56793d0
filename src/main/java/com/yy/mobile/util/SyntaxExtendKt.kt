/*
 * Extension helpers for conditional values, separator insertion into lists, unit conversion from
 * the system display metrics, and view visibility. The `so` operator returns its argument only for
 * true, so the visibility helpers pair it with `?:` to run one branch or the other.
 */
package com.yy.mobile.util

import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View

@SyntaxExtend
infix fun <T> Boolean?.so(o: T?): T? = when (this) {
    true -> o
    else -> null
}

@SyntaxExtend
infix fun <T> Boolean?.so(block: () -> T?): T? = when (this) {
    true -> block()
    else -> null
}

/**
 * 用来在Collection中间插入间隔元素
 * first参数为插入到最开始的间隔元素
 * last参数为插入到最后的间隔元素
 * element参数为两个普通元素之间插入的间隔元素
 *
 * 例：原List元素：a,b,c
 *
 * first：{ "prefix" }
 * element: { "," }
 * last: { "suffix" }
 * 返回List: prefix,a,",",b,",",c,suffix
 *
 */
@SyntaxExtend
fun <T> Iterable<T>.gap(first: (() -> T)? = null, last: (() -> T)? = null, element: () -> T): List<T> {
    val list = ArrayList<T>(collectionSizeOrDefault(10))
    if (first != null) {
        first()?.let { list.add(it) }
    }
    forEachIndexed { index, item ->
        if (index != 0) {
            list.add(element())
        }
        list.add(item)
    }
    if (last != null) {
        last()?.let { list.add(it) }
    }
    return list
}

@SyntaxExtend
fun <T> Iterable<T>.gap(insertBefore: (index: Int, item: T) -> T?, insertAfter: (index: Int, item: T) -> T?): List<T> {
    val list = ArrayList<T>(collectionSizeOrDefault(10))
    forEachIndexed { index, item ->
        insertBefore(index, item)?.let { list.add(it) }
        list.add(item)
        insertAfter(index, item)?.let { list.add(it) }
    }
    return list
}

fun <T> Iterable<T>.collectionSizeOrDefault(default: Int): Int {
    // This is only a starting capacity for the list; it does not count separators, and the list
    // grows as needed.
    return if (this is Collection<*>) this.size else default
}

@SyntaxExtend
inline val Number.dpToPx get() = toFloat() * Resources.getSystem().displayMetrics.density
@SyntaxExtend
inline val Number.pxToDp get() = toFloat() / Resources.getSystem().displayMetrics.density
@SyntaxExtend
inline val Number.spToPx get() = toFloat() * Resources.getSystem().displayMetrics.scaledDensity
@SyntaxExtend
inline val Number.pxToSp get() = toFloat() / Resources.getSystem().displayMetrics.scaledDensity
inline val displayMetrics: DisplayMetrics get() = Resources.getSystem().displayMetrics

@SyntaxExtend
inline fun <T : View> T.visible() = apply { visibility = View.VISIBLE }

@SyntaxExtend
inline fun <T : View> T.gone() = apply { visibility = View.GONE }

@SyntaxExtend
inline fun <T : View> T.invisible() = apply { visibility = View.INVISIBLE }

@SyntaxExtend
inline fun <T : View> T.visibleIf(state: Boolean?) =
        state.so { visible() } ?: gone()

@SyntaxExtend
inline fun <T : View> T.invisibleIf(state: Boolean?) =
        state.so { invisible() } ?: visible()

@SyntaxExtend
inline fun <T : View> T.goneIf(state: Boolean?) =
        state.so { gone() } ?: visible()
