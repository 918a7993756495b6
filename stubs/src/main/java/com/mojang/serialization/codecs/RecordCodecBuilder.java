/* Stand-in for DataFixerUpper's RecordCodecBuilder (plain stand-in written from the mod's callers). */
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
