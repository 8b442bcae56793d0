// Stand-in for ARouter's runtime (see launcher/ARouter.java): what a generated X$$ARouter$$Autowired
// class implements.
package com.alibaba.android.arouter.facade.template;

public interface ISyringe {
    void inject(Object target);
}
