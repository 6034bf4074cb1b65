package cn.fenbedex.fensib.framework.push;

public class WaPushInnerService extends WaGrayInnerService {

}
