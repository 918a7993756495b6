/* Stand-in for the base mod teldavo_cultivation's XuanGuiEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity;

public class XuanGuiEntity {
}
