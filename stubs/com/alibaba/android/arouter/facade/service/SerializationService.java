// Stand-in for ARouter's runtime (see launcher/ARouter.java): the provider that turns objects into
// extras; the app registers none.
package com.alibaba.android.arouter.facade.service;

/**
 * Declares no methods here, unlike ARouter's, which extends IProvider and declares methods that
 * turn an object into JSON and back.
 */
public interface SerializationService {
}
