/*
 * Empty marker type; ListBridge.bindings maps card models to instances of it.
 */
package cn.fenbedex.fensib.group;

public interface CardExtra {

}
