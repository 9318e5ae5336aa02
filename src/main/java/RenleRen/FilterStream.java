package RenleRen;

/**
 * Sequence wrapper (tag 48) holding one required item followed by one optional element whose
 * presence is only known after the first item is decoded.
 */
class FilterStream extends Asn1Element {
	Asn1Item item = new Asn1Item();

	public Asn1Element filter = new Asn1Element();

	private boolean presenceChecked = false;

	public FilterStream() {
		tag = 48;
		filter.setRequired(false);
		filter.setPresent(true);
	}

	@Override
	public void writeTo(Asn1Buffer stream) throws DnsFormatException {
		Asn1Buffer body = new Asn1Buffer();
		item.writeTo(body);
		if (filter.isPresent()) {
			filter.writeTo(body);
		}
		// The body is built in a separate buffer first so its full length is known before the tag
		// and length are written.
		body.wrapWithTag(tag);
		stream.append(body.toByteArray());
	}

	@Override
	protected int filterBytes(byte[] buffer, int offset) {
		int pos = item.decode(buffer, offset);
		// With indefinite length, at least two more bytes must be available, so the
		// end-of-contents check in checkPresence can read both.
		if (item.complete && (indefiniteLength == false || pos+1 < buffer.length)) {
			if(!presenceChecked) {
				// Runs once per decode; it decides whether the optional element follows before any
				// attempt to decode it.
				checkPresence(item.headerLength+item.contentLength, buffer, pos);
			}
			if (this.filter.isPresent()) {
				pos = this.filter.decode(buffer, pos);
				// Returns the partial position so decoding resumes here when more bytes arrive.
				if (!this.filter.complete) return pos;
				this.filter.finishDecode();
			}
			return endContent(buffer, pos);
		}
		else {
			return pos;
		}
	}

	protected void checkPresence(int length, byte[] buffer, int pos) {
		if(indefiniteLength) {
			// two zero bytes end the contents, so the optional element is absent
			if(byteAt(buffer, pos) == 0 && byteAt(buffer, pos + 1) == 0) {
				this.filter.setPresent(false);
			}
		} else {// the first element already fills the whole content
			// Example: a 10-byte body whose first item takes 10 bytes (header plus content) leaves
			// no room for the optional element.
			if(length >= contentLength){
				this.filter.setPresent(false);
			}
		}
		// Set on either branch, so the presence decision is never made twice.
		presenceChecked = true;
	}
}
