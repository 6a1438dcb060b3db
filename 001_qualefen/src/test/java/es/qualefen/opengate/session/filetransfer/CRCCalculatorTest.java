/*
 * Runs the CRC tool's main method with standard output and error captured, then checks three
 * cases: a temporary file whose printed checksum must match one computed here with
 * java.util.zip.CRC32, a call with no argument, and a call naming a file that does not exist.
 */
package es.qualefen.opengate.session.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.Test;

public class CRCCalculatorTest {

	/**
	 * Both streams write into the same buffer, so error messages are captured as well; the finally
	 * block puts the real streams back even when main throws, so later tests print normally.
	 */
	private static String run(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		System.setErr(new PrintStream(captured, true));
		try {
			CRCCalculator.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return captured.toString();
	}

	@Test
	public void printsTheCrc32OfTheFileOrItsMessages() throws Exception {
		File file = File.createTempFile("crc", ".bin");
		file.deleteOnExit();
		byte[] data = "some file content".getBytes("UTF-8");
		Files.write(file.toPath(), data);
		CRC32 crc = new CRC32();
		crc.update(data);
		assertTrue(run(file.getPath()).contains("Checksum:" + crc.getValue()));
		assertEquals("You must pass a file as argument!", run().trim());
		assertEquals("File nowhere.bin not found", run("nowhere.bin").trim());
	}
}
