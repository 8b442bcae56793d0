package tv.athena.thirdparty.impl.qq;

public final class R {
}
