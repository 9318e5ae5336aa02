/*
 * Decodes the data section of one DNS resource record into text, one field at a time. A static
 * table indexed by type code gives each known type its mnemonic and field names. Callers pick a
 * field with setFieldIndex or getFieldByName and read it through getCurrentField or getFieldText.
 * formatField walks the data up to that field, and readName expands domain names, following
 * compression pointers.
 */
package RenleRen;

public class DnsRecord extends RecordBase {
	/**
	 * Indexed directly by the numeric type code; slots without an entry, such as 22 to 27, stay
	 * null and count as unknown types.
	 */
	private static RecordType[] recordTypes;

	static {
		recordTypes = new RecordType[256];
		recordTypes[1] = new RecordType("A", new String[] { "ADDRESS" });
		recordTypes[2] = new RecordType("NS", new String[] { "DNAME" });
		recordTypes[3] = new RecordType("MD", new String[] { "MADNAME" });
		recordTypes[4] = new RecordType("MF", new String[] { "MADNAME" });
		recordTypes[5] = new RecordType("CNAME", new String[] { "CNAME" });
		recordTypes[6] = new RecordType(
				"SOA",
				new String[] { "MNAME", "RNAME", "SERIAL", "REFRESH", "RETRY",
						"EXPIRE", "MINIMUM" });
		recordTypes[7] = new RecordType("MB", new String[] { "MADNAME" });
		recordTypes[8] = new RecordType("MG", new String[] { "MGMNAME" });
		recordTypes[9] = new RecordType("MR", new String[] { "NEWNAME" });
		recordTypes[10] = new RecordType("NULL", new String[] {});
		recordTypes[11] = new RecordType("WKS", new String[] { "ADDRESS",
				"PROTOCOL", "SERVICEMAP" });
		recordTypes[12] = new RecordType("PTR", new String[] { "PTRDNAME" });
		recordTypes[13] = new RecordType("HINFO", new String[] { "CPU", "OS" });
		recordTypes[14] = new RecordType("MINFO", new String[] { "RMAILBX",
				"EMAILBX" });
		recordTypes[15] = new RecordType("MX", new String[] { "PREFERENCE",
				"EXCHANGE" });
		recordTypes[16] = new RecordType("TXT", new String[] { "TXT" });
		recordTypes[17] = new RecordType("RP", new String[] { "MBOXDNAME",
				"TXTDNAME" });
		recordTypes[18] = new RecordType("AFSDB", new String[] { "SUBTYPE",
				"HOSTNAME" });// AFSDB AFS data base location
		recordTypes[19] = new RecordType("X25", new String[] { "PSDNADDRESS" });
		recordTypes[20] = new RecordType("ISDN",
				new String[] { "ISDNADDRESS" });
		recordTypes[21] = new RecordType("RT", new String[] { "PREFERENCE",
				"INTERMEDIATE" });
		recordTypes[28] = new RecordType("AAAA", new String[] { "ADDRESS" }); // used
																				// for
																				// ipv6
		recordTypes[33] = new RecordType("SRV", new String[] { "PRIORITY",
				"WEIGHT", "PORT", "TARGET" });
		recordTypes[35] = new RecordType("NAPTR", new String[] { "ORDER",
				"PRIORITY", "FLAGS", "SERVICES", "REGEXP", "REPLACEMENT" });
		recordTypes[37] = new RecordType("CERT", new String[] { "TYPE",
				"KEYTAG", "ALGORITHM", "CERTIFICATE" });
		recordTypes[38] = new RecordType("A6", new String[] { "PREFIX_LEN",
				"ADDRESS_SUFFIX", "PREFIX_NAME" });
		recordTypes[39] = new RecordType("DNAME", new String[] { "DNAME" });
	}

	private int fieldIndex;
	private byte[] data;
	/**
	 * Start of this record's data within data; readName follows compression pointers as absolute
	 * positions in the same array.
	 */
	private int offset;
	private String name;
	private int recordClass;
	private int type;
	/**
	 * Length of the record data; only the WKS port map and the CERT certificate use it to find
	 * where the data ends.
	 */
	private int dataLength;
	/**
	 * Holds the text of the field last formatted; formatField reuses it while non-empty, and
	 * setFieldIndex empties it when the selection changes.
	 */
	private TextBuffer builder;

	public DnsRecord() {
		fieldIndex = -1;
		data = null;
		offset = 0;
		name = "";
		recordClass = 0;
		type = 0;
		dataLength = 0;
		builder = new TextBuffer();
	}

	public DnsRecord(byte[] data, int offset, int dataLength, String name,
			int recordClass, int type) {
		this.fieldIndex = -1;
		this.builder = new TextBuffer();
		this.data = data;
		this.offset = offset;
		this.name = name;
		this.recordClass = recordClass;
		this.type = type;
		this.dataLength = dataLength;
	}

	public byte[] getData() throws DnsFormatException {
		return this.data;
	}

	public String getName() throws DnsFormatException {
		return this.name;
	}

	/**
	 * Guards every table lookup: codes outside 1 to 255 or without an entry give 0 fields, an
	 * empty field name and an empty type name.
	 */
	private boolean isKnownType() {
		return this.type > 0 && this.type < 256
				&& DnsRecord.recordTypes[this.type] != null;
	}

	public int getFieldCount() throws DnsFormatException {
		return this.isKnownType() ? DnsRecord.recordTypes[this.type].fieldCount : 0;
	}

	public int getFieldIndex() throws DnsFormatException {
		return this.fieldIndex;
	}

	/**
	 * For an unknown type the field count is 0, so every index throws. The buffer is emptied only
	 * on a change, so selecting the same field again keeps the cached text.
	 */
	public void setFieldIndex(final int index) throws DnsFormatException {
		if (index < 0 || index >= this.getFieldCount()) {
			throw new DnsFormatException(221, "Field index out of range.");
		}
		if (this.fieldIndex != index) {
			this.fieldIndex = index;
			this.builder.clear();
		}
	}

	public String getFieldName() throws DnsFormatException {
		return this.isKnownType() ? DnsRecord.recordTypes[this.type].fieldNames[this.fieldIndex]
				: "";
	}

	public int getRecordClass() throws DnsFormatException {
		return this.recordClass;
	}

	public int getType() throws DnsFormatException {
		return this.type;
	}

	public String getTypeName() throws DnsFormatException {
		return this.isKnownType() ? DnsRecord.recordTypes[this.type].typeName : "";
	}

	public byte[] getCurrentField() throws DnsFormatException {
		return this.formatField(this.fieldIndex);
	}

	/**
	 * Matches case-insensitively, e.g. "exchange" on a type-15 record selects index 1. Selecting
	 * first empties the cache if the index changed, so the formatted text belongs to this field.
	 */
	public byte[] getFieldByName(final String s) throws DnsFormatException {
		final String[] fieldNames = this.isKnownType() ? DnsRecord.recordTypes[this.type].fieldNames : new String[0];
		for (int i = 0; i < fieldNames.length; i++) {
			if (s.equalsIgnoreCase(fieldNames[i])) {
				this.setFieldIndex(i);
				return this.formatField(i);
			}
		}
		throw new DnsFormatException(221,
				"No such field exists for this record type.");
	}

	/**
	 * Names and length-prefixed strings vary in size, so the position of a later field is known
	 * only after reading the earlier ones. Each step overwrites the buffer and breaks at field i,
	 * leaving only that field's text.
	 */
	public byte[] formatField(final int i) throws DnsFormatException {
		// A non-empty buffer is returned as is, whatever i is; it is refilled only after
		// setFieldIndex has cleared it.
		if (this.builder.length() == 0) {
			int p = this.offset;
			switch (this.type) {
			// IPv4 address: four bytes printed as unsigned decimals joined by dots, e.g. 0A 00 00
			// 01 becomes 10.0.0.1.
			case 1:
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)));
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 9:
			case 12:
			case 19:
			case 20:
			case 39: {
				readName(data, p, this.builder);
				break;
			}
			// SOA: two names, then five 32-bit numbers; the fields before i are decoded only to
			// advance p.
			case 6: {
				p = readName(data, p, this.builder);
				if (i == 0) {
					break;
				}
				p = readName(data, p, this.builder);
				if (i == 1) {
					break;
				}
				// readName leaves the RNAME text in the buffer, so without clearing, the number
				// would be appended after it.
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 4)));
				p += 4;
				if (i == 2) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 4)));
				p += 4;
				if (i == 3) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 4)));
				p += 4;
				if (i == 4) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 4)));
				p += 4;
				if (i == 5) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 4)));
				p += 4;
				break;
			}
			// WKS: address, one protocol byte, then a port bit map running to the end of the
			// record data.
			case 11: {
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
						.appendByte((byte) '.');
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)));
				if (i == 0) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)));
				if (i == 1) {
					break;
				}
				this.builder.clear();
				// each set bit of the service map names one port
				int j = 0;
				final int k = 128;
				while (p < this.offset + this.dataLength) {
					for (int l = 0; l < 8; l++) {
						// k >> l tests bits from the most significant down, so bit l of map byte n
						// stands for port 8n + l; a first byte 0x60 yields "1 2".
						if ((data[p] & k >> l) != 0) {
							if (this.builder.length() > 0) {
								this.builder.appendByte((byte) ' ');
							}
							this.builder.append(ByteUtil.toBytes("" + j));
						}
						j++;
					}
					p++;
				}
				break;
			}
			// HINFO: two character strings, each a length byte and then that many bytes; the mask
			// makes lengths of 128 to 255 positive.
			case 13: {
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += (data[p] & 0xFF) + 1;
				if (i == 0) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += (data[p] & 0xFF) + 1;
				break;
			}
			case 14:
			case 17: {
				p = readName(data, p, this.builder);
				if (i == 0) {
					break;
				}
				p = readName(data, p, this.builder);
				break;
			}
			// MX, AFSDB and RT: a 16-bit number, then a name; for i == 1, readName clears the
			// number out of the buffer.
			case 15:
			case 18:
			case 21: {
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 0) {
					break;
				}
				p = readName(data, p, this.builder);
				break;
			}
			case 16: {
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += data[p] + 1;
				break;
			}
			// AAAA: eight 16-bit groups in hex, with the first run of zero groups shortened to
			// "::".
			case 28: {
				final byte[] colon = ByteUtil.toBytes(":");
				final byte[] doubleColon = ByteUtil.toBytes("::");
				for (int end = p + 16; p < end; p += 2) {
					// When the first six groups are zero the buffer holds only "::" here, and the
					// last four bytes are printed as dotted decimal, e.g. ::10.0.0.1.
					if (p == end - 4 && builder.length() == 2) {
						builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
								.appendByte((byte) '.');
						builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
								.appendByte((byte) '.');
						builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)))
								.appendByte((byte) '.');
						builder.append(ByteUtil.toBytes("" + (data[p++] & 0xFF)));
					} else if (ByteUtil.readInt(data, p, 2) == 0 && (this.builder.lastIndexOf(doubleColon) < 0 || this.builder.lastIndexOf(doubleColon) == this.builder.length() - 2)) {
						if (this.builder.length() == 0) {
							this.builder.append(doubleColon);
						} else {
							if (this.builder.lastIndexOf(doubleColon) != this.builder.length() - 2) {
								if (this.builder.lastIndexOf(colon) == this.builder.length() - 1) {
									this.builder.append(colon);
								} else {
									this.builder.append(doubleColon);
								}
							}
						}
					} else {
						final String s = ByteUtil.toHex(ByteUtil.readInt(data, p, 2));
						this.builder.appendText(s);
						if (p < end - 2) {
							this.builder.append(colon);
						}
					}
				}
				break;
			}
			case 33: {
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 0) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 1) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 2) {
					break;
				}
				p = readName(data, p, this.builder);
				break;
			}
			case 35: {
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 0) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 1) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += (data[p] & 0xFF) + 1;
				if (i == 2) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += (data[p] & 0xFF) + 1;
				if (i == 3) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.subBytes(data, p + 1, data[p] & 0xFF));
				p += (data[p] & 0xFF) + 1;
				if (i == 4) {
					break;
				}
				p = readName(data, p, this.builder);
				break;
			}
			case 37: {
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 0) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 2)));
				p += 2;
				if (i == 1) {
					break;
				}
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readInt(data, p, 1)));
				++p;
				if (i == 2) {
					break;
				}
				this.builder.clear();
				// Type, key tag and algorithm take 5 bytes, so the certificate fills the remaining
				// dataLength - 5 bytes, copied without conversion.
				this.builder.appendRange(data, p, p + this.dataLength - 5);
				break;
			}
			// A6: byte f is the prefix length in bits, and the suffix takes 16 - f / 8 bytes, e.g.
			// f = 64 gives 8 bytes; the prefix name starts right after it.
			case 38: {
				final int f = ByteUtil.readInt(data, p, 1);
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + f));
				if (i == 0) {
					break;
				}
				++p;
				this.builder.clear();
				this.builder.append(ByteUtil.toBytes("" + ByteUtil.readLong(data, p, 16 - f / 8)));
				if (i == 1) {
					break;
				}
				p = readName(data, p + 16 - f / 8, this.builder);
				break;
			}
			// Reached by type 10 (NULL), which has no case, and by every code missing from the
			// table.
			default:
				throw new DnsFormatException(223,
						"Unknown record type (can't parse fields).");
			}
		}
		return this.builder.toByteArray();
	}

	/**
	 * The raw CERT certificate bytes (type 37, field 3) go through ByteUtil.encode first; every
	 * other field is already text.
	 */
	public String getFieldText() throws DnsFormatException {
		byte[] bytes = this.formatField(this.fieldIndex);
		if (this.type == 37 && this.fieldIndex == 3)
			return ByteUtil.bytesToString(ByteUtil.encode(8, bytes));
		else
			return ByteUtil.bytesToString(bytes);
	}

	/**
	 * Clears the buffer first so the name never follows an earlier field's text; returns the
	 * position after the name.
	 */
	private static int readName(final byte[] array, final int offset,
			final TextBuffer textBuffer) {
		textBuffer.clear();
		return readName(array, offset, textBuffer, true);
	}

	/**
	 * Appends the name's labels joined by dots and returns where the name ends in the data: after
	 * its zero byte, or after the first pointer if one was followed. With allLabels false it stops
	 * after one label.
	 */
	private static int readName(final byte[] array, final int offset,
			final TextBuffer textBuffer, final boolean allLabels) {
		int pos = offset;
		int end = -1;
		int jumpLimit = Integer.MAX_VALUE;
		while (true) {
			if (pos >= array.length || pos < 0) {
				return end < 0 ? array.length : end;
			} else if (array[pos] == 0) {
				return end < 0 ? pos + 1 : end;
			} else if ((array[pos] & 0xC0) != 0) {
				// compression pointer: continue reading at the referenced offset,
				// each further pointer must refer to an earlier offset
				final int target = 256 * (array[pos] & 0x3F)
						+ (array[pos + 1] & 0xFF);
				// Only the first pointer sets the end, since the record data resumes right after
				// those two bytes wherever the name continues.
				if (end < 0) {
					end = pos + 2;
				}
				// Each pointer must go to an earlier offset than the one before, so chains cannot
				// loop; e.g. C0 0C jumps to 12, and any later pointer must target below 12.
				if (target >= jumpLimit) {
					return end;
				}
				jumpLimit = target;
				pos = target;
			} else {
				if (textBuffer.length() > 0) {
					textBuffer.appendByte((byte) '.');
				}
				// The length byte is 1 to 63 here, because zero and set top bits were handled
				// above, so it is positive as a signed byte.
				textBuffer.appendRange(array, pos + 1, pos + 1 + array[pos]);
				if (!allLabels) {
					return end < 0 ? pos + 1 + array[pos] : end;
				}
				pos = pos + 1 + array[pos];
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
