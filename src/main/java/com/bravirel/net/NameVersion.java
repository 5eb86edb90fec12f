/*
 * Pairs a normalized name with a version number. Equality and hashing both use the two fields, so
 * names that normalize alike match when their versions are equal.
 */
package com.bravirel.net;

public class NameVersion
{
	private String name;
	private long version;
	
	public NameVersion(String name, long version)
	{
		this.name = Utils.normalize(name);
		this.version = version;
	}

	public boolean equals(Object other)
	{
		return other instanceof NameVersion
			&& ((NameVersion)other).version == version
			&& name.equals(((NameVersion)other).name);
	}

	public long getVersion() {return version;}
	public String getName() {return name;}
	
	public int hashCode()
	{
		return (int)(name.hashCode() + version);
	}
	

}
