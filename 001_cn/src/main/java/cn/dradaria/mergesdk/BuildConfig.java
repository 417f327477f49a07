package cn.dradaria.mergesdk;

public final class BuildConfig {
}
