/*
 * Holds a base station's firmware version as major, minor and two build numbers. It renders them
 * as a dotted string in the format BackwardCompatibility parses. The build number arrives as one
 * packed value and is split into a high and a low 16-bit half.
 */
package com.bratevo.tcandroid.data;

public class BaseStationInfo  {
	
	private static class Version {
		private long dwMajorVersion;
		private long dwMinorVersion;
		private long dwBuildVersion1;
		private long dwBuildVersion2;
	}

    private final Version version = new Version();

    public void setMajorVersion(long majorVersion) {
        this.version.dwMajorVersion = majorVersion;
    }

    public long getMajorVersion() {
        return this.version.dwMajorVersion;
    }

    public void setMinorVersion(long minorVersion) {
        this.version.dwMinorVersion = minorVersion;
    }

    public long getMinorVersion() {
        return this.version.dwMinorVersion;
    }

    /**
     * Example: 132451497 is (2021 << 16) + 3241, giving build1 2021 and build2 3241; bits above
     * bit 31 are masked away.
     */
    public void setBuildVersion(long buildVersion) {
        this.version.dwBuildVersion1 = (buildVersion >> 16) & 0x0000FFFF;
        this.version.dwBuildVersion2 = buildVersion & 0x0000FFFF;
    }

    public long getBuildVersion1() {
        return this.version.dwBuildVersion1;
    }

    public long getBuildVersion2() {
        return this.version.dwBuildVersion2;
    }
    
    public String getVersion(){
    	// The %05d pads the last part to five digits, so build2 3241 prints as "03241", e.g.
    	// "3.0.2021.03241".
    	return this.version.dwMajorVersion+"."+this.version.dwMinorVersion+"."+this.version.dwBuildVersion1+"."+String.format("%05d", this.version.dwBuildVersion2);
    }
}
