package com.melvilor.xrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseBaseTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LicenseBase open(String androidId)
	{
		return new LicenseBase(folder.getRoot().getPath(), androidId, 0, 10);
	}

	@Test
	public void unregisteredRefusesEverything()
	{
		LicenseBase license = open("a1b2c3");
		assertFalse(license.readRegistered());
		assertEquals(0x0F, license.readLicense(0x0F, 2026, 12, 17));
		assertEquals(0x03, license.readLicense(0x03, 2000, 1, 1));
		assertTrue(license.readExpired(2000, 1, 1));
		assertEquals(0, license.readFeatureFlags());
		assertEquals(0xFFFFFFFF, license.readRegionMask());
		assertEquals(license.readMachineCode(), license.readSerialPrefix());
		assertEquals(16, license.readMachineCode().length());
		assertEquals(-1, license.readCodeValue("any", 30, 20260101));
	}

	@Test
	public void partsAreRefusedFromTheDayAfterTheirExpiry()
	{
		LicenseBase license = open("a1b2c3");
		assertTrue(license.writeActivation(1, "Owner", "SN-1", 20270630, 20261231, 0x04));

		// read back from the file by a new instance
		license = open("a1b2c3");
		assertTrue(license.readRegistered());
		assertEquals("Owner", license.readLicenseOwner());
		assertEquals("SN-1", license.readSerialPrefix());
		assertEquals(0, license.readLicense(0x07, 2026, 12, 31));
		assertEquals(0x02, license.readLicense(0x07, 2027, 1, 1));
		assertEquals(0x07, license.readLicense(0x07, 2027, 7, 1));
		// the menu part is not granted
		assertEquals(0x08, license.readLicense(0x0B, 2026, 1, 1));
		assertFalse(license.readExpired(2027, 6, 30));
		assertTrue(license.readExpired(2027, 7, 1));
	}

	@Test
	public void licenceOfAnotherDeviceOrTransferredOutGrantsNothing()
	{
		open("device-1").writeActivation(1, "Owner", "SN-1", 29990101, 29990101, 0x0F);
		LicenseBase other = open("device-2");
		assertNotEquals(other.readMachineCode(), open("device-1").readMachineCode());
		assertFalse(other.readRegistered());
		assertEquals(0x0F, other.readLicense(0x0F, 2026, 12, 17));

		LicenseBase moved = open("device-1");
		moved.writeActivation(1, "Owner", "SN-1", 20000101, 20000101, 0x0F);
		assertEquals(0x0F, open("device-1").readLicense(0x0F, 2026, 12, 17));

		open("device-1").writeActivation(0, "", "", 20000000, 0, 0);
		assertFalse(open("device-1").readRegistered());
	}

	@Test
	public void checkCodeHasOneExtraEntryPerFourCharacters()
	{
		LicenseBase license = open("a1b2c3");
		assertEquals(14 + 4, license.computeCheckCode("20261217010203").length());
		assertEquals(license.computeCheckCode("AX12-ab"), license.computeCheckCode("AX12-ab"));
		assertEquals(0, license.computeCheckCode("").length());
	}
}
