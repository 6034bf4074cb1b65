package cn.fenbedex.fensib.framework.media;

public interface MediaCallback extends VideoControl {
}
