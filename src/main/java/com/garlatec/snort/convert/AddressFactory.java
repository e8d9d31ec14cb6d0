package com.garlatec.snort.convert;

/**
 * Factory class for creating address objects. This class knows how to recognize
 * the type of address in snort syntax, and how to create an appropriate object
 * representing that address.
 * 
 * @see NetworkAddress
 * 
 */
public class AddressFactory {
	public static Address create(String source) throws OptionException {
		// Address.typeOf picks the concrete class. Unmatched kinds fall through to a plain
		// Address.
		switch (Address.typeOf(source)) {
		case IP_WITH_CIDR:
			return new NetworkAddress(source);
		case IP:
			// A bare host is widened to a /32 network before construction.
			source = source + "/32";
			return new NetworkAddress(source);
		case NEGATION:
			return new NegatedAddress(source);
		case IP_LIST:
			return new AddressList(source);
		case ALIAS:
			return new AliasAddress(source);
		default:
			break;
		}
		return new Address(source);
	}
}
