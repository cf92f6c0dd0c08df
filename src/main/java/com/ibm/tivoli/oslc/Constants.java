package com.ibm.tivoli.oslc;

/**
 * Constants of the REST query layer.
 */
public class Constants
{
	/** A namespace: its usual prefix and its URI. */
	public static class Namespace
	{
		/**
		 * Both fields are fixed at construction, so a Namespace can serve as a shared constant.
		 */
		private final String prefix;
		private final String uri;

		public Namespace(String prefix, String uri)
		{
			this.prefix = prefix;
			this.uri = uri;
		}

		public String getPrefix()
		{
			return prefix;
		}

		public String getURI()
		{
			return uri;
		}
	}

	/** The namespace of the resources' own properties, the default for the prefix spi. */
	public static final Namespace SPI_NS = new Namespace("spi", "urn:oslc:spi#");
}
