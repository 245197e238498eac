// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a netty ByteBuf with the game's codecs
// (VarInt, Identifier, enum, BlockPos, string).
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class class_2540 {
	private final ByteBuf parent;

	public class_2540(ByteBuf parent) {
		this.parent = parent;
	}

	public class_2540 copy() {
		return new class_2540(parent.copy());
	}

	public class_2540 method_10804(int value) {
		while ((value & -128) != 0) {
			parent.writeByte(value & 127 | 128);
			value >>>= 7;
		}
		parent.writeByte(value);
		return this;
	}

	public int method_10816() {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			b = parent.readByte();
			value |= (b & 127) << shift;
			shift += 7;
			if (shift > 35) throw new RuntimeException("VarInt too big");
		} while ((b & 128) == 128);
		return value;
	}

	public class_2540 method_10814(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		method_10804(bytes.length);
		parent.writeBytes(bytes);
		return this;
	}

	/**
	 * No length limit is checked here; Minecraft's readString rejects strings longer than 32767
	 * characters.
	 */
	public String method_19772() {
		byte[] bytes = new byte[method_10816()];
		parent.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public class_2540 method_10812(class_2960 id) {
		return method_10814(id.toString());
	}

	public class_2960 method_10810() {
		return new class_2960(method_19772());
	}

	public class_2540 method_10817(Enum<?> value) {
		return method_10804(value.ordinal());
	}

	public <T extends Enum<T>> T method_10818(Class<T> type) {
		return type.getEnumConstants()[method_10816()];
	}

	/**
	 * Writes x, y and z as three ints, twelve bytes in all; Minecraft packs the position into one
	 * long.
	 */
	public class_2540 method_10807(class_2338 pos) {
		parent.writeInt(pos.method_10263());
		parent.writeInt(pos.method_10264());
		parent.writeInt(pos.method_10260());
		return this;
	}

	public class_2338 method_10811() {
		return new class_2338(parent.readInt(), parent.readInt(), parent.readInt());
	}

	public ByteBuf writeBoolean(boolean value) {
		return parent.writeBoolean(value);
	}

	public boolean readBoolean() {
		return parent.readBoolean();
	}

	public ByteBuf writeDouble(double value) {
		return parent.writeDouble(value);
	}

	public double readDouble() {
		return parent.readDouble();
	}

	public ByteBuf writeInt(int value) {
		return parent.writeInt(value);
	}

	public int readInt() {
		return parent.readInt();
	}

	public ByteBuf writeBytes(byte[] bytes) {
		return parent.writeBytes(bytes);
	}

	public ByteBuf readBytes(byte[] bytes) {
		return parent.readBytes(bytes);
	}
}
