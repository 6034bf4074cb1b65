package cn.fenbedex.fensib.framework.push;

public class WaGuardInnerService extends WaGrayInnerService {

}
