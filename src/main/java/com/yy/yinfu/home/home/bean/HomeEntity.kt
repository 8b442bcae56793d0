/*
 * Parsed first page of the home list; toString prints only the banner urls, not the banner
 * objects.
 */
package com.yy.yinfu.home.home.bean

/**
 * The home list's first page and its banners (each a link in the app).
 */
class HomeEntity {
    var result = 0
    var list: List<SingListItem>? = null
    var bannerList: List<BannerListBean>? = null

    class BannerListBean {
        var bannerUrl: String? = null
    }

    override fun toString() = "HomeEntity(result=$result, list=$list, banners=${bannerList?.map { it.bannerUrl }})"
}
