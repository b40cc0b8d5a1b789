package com.belrivio.commonpos;

import static com.belrivio.commonpos.SignedFile.KEY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonPosUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void umsTestSignsEveryImgInFolder() throws Exception {
		File src = tmp.newFolder("src");
		File out = tmp.newFolder("out");
		SignedFile.write(new File(src, "a.img"), "a");
		SignedFile.write(new File(src, "b.img"), "b");
		SignedFile.write(new File(src, "c.txt"), "c");

		UMSTest.main(new String[] { KEY, src.getPath(), out.getPath() });
		String[] signed = out.list();
		Arrays.sort(signed);
		assertArrayEquals(new String[] { "a.img", "b.img" }, signed);
		assertArrayEquals("a".getBytes(), SignedFile.read(new File(out, "a.img")).source);
		assertArrayEquals("b".getBytes(), SignedFile.read(new File(out, "b.img")).source);
	}

	@Test
	public void checksKeyTargetSourceAndImagesInOrder() throws Exception {
		CommonPosUtils pos = new CommonPosUtils();
		String empty = tmp.newFolder().getPath();
		String missing = new File(tmp.getRoot(), "missing").getPath();

		assertArrayEquals(new String[] { "101", "私钥文件不存在" }, pos.sign(missing, missing, missing));
		assertArrayEquals(new String[] { "116", "目标文件夹不存在" }, pos.sign(KEY, missing, missing));
		assertArrayEquals(new String[] { "115", "待加密文件夹不存在" }, pos.sign(KEY, missing, empty));
		assertArrayEquals(new String[] { "114", "待签名文件不存在" }, pos.sign(KEY, empty, empty));

		// The first file listed can't be written to its target, a folder; the next one signs.
		File src = tmp.newFolder("src");
		SignedFile.write(new File(src, "a.img"), "a");
		SignedFile.write(new File(src, "b.img"), "b");
		new File(empty, src.list()[0]).mkdir();
		assertEquals("300", pos.sign(KEY, src.getPath(), empty)[0]);
		assertEquals("未知错误", ErrCodeMsg.getErrStr(ErrCodeMsg.FAIL_UNKNOW));
	}

	@Test
	public void mainSignsItsFixedPaths() throws Exception {
		File base = new File(tmp.getRoot(), "D:/eclipse-workspace/UmsSignTool");
		new File(base, "QRSign").mkdirs();
		new File(base, "alreadySign").mkdirs();
		Files.copy(Paths.get(KEY), new File(base, "QRSign/ums.key").toPath());
		SignedFile.write(new File(base, "fw.img"), "fw");

		Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Main.class.getName())
				.directory(tmp.getRoot()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "main.log")).start();
		assertEquals(0, main.waitFor());
		assertArrayEquals("fw".getBytes(), SignedFile.read(new File(base, "alreadySign/fw.img")).source);
	}
}
