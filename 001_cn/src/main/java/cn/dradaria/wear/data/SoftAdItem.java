package cn.dradaria.wear.data;

public class SoftAdItem {
}
