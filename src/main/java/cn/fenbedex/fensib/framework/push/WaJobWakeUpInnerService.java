package cn.fenbedex.fensib.framework.push;

public class WaJobWakeUpInnerService extends WaGrayInnerService {

}
