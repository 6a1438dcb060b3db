/*
 * Prints the CRC32 checksum of the file named by the first argument. The checksum comes from
 * FileStreamUtil.getCheckum, which reads every byte of the file.
 */
package es.qualefen.opengate.session.filetransfer;

import java.io.File;

/**
 * This class is to test the calculus of the complete checksum
 * for a distributed file.
 */
public class CRCCalculator {

	public static void main(String[] _args) {
		if (_args.length>0) {
			try {
				FileStreamUtil fileStreamUtil = new FileStreamUtil();
				// Arguments after the first are ignored.
				String fileName = _args[0];
				File file = new File(fileName);
				if (file.exists()) {
					String path = file.getCanonicalPath();
					System.out.println("Calculating checksum for file "+path);
					long checkSum = fileStreamUtil.getCheckum(file);
					System.out.println("Checksum:"+checkSum);
				} else System.err.println("File "+fileName+ " not found");
			} catch (Exception e) {
				// A read failure is printed as a stack trace instead of being thrown.
				e.printStackTrace();
			}
		} else {
			System.err.println("You must pass a file as argument!");
		}
	}
}
