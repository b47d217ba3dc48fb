/*
 * Fetches data over HTTP and unpacks zip archives on disk. request, request2 and requestBitmap
 * each send a POST with an empty body and read a 200 reply as text or as a Bitmap; any other
 * outcome gives null. downloadZipFile saves a reply body to a file and then hands the path to
 * extractFolder, which also unpacks zips found inside the archive. extractZipFiles and unpackZip
 * stream an archive into a chosen folder or into the archive's own folder. Each extractor passes
 * every entry path through isInsideFolder and skips entries that resolve outside the target
 * folder.
 */
package org.talnemex.www.address_duty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class RequestHttpURLConnection {

	/**
	 * Reads the reply line by line and reports progress in two scales: the bar gets a percentage
	 * and mHandler gets per-mille values as the message what. Returns null on a non-200 reply or
	 * after printing an exception.
	 */
	public String request2(String _url, Handler mHandler, ProgressBar mDownPB) {

		Log.e("RequestHttpURLConnect", "request- _url-->" + _url);

		HttpURLConnection conn = null;

		// URL 과 파라메터를 기반으로 하여 데이터를 요구합니다.
		try {
			URL url = new URL(_url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(1000 * 10); // milliseconds
			conn.setConnectTimeout(1000 * 15); // milliseconds
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Header 정보 구성 (인코딩 방식 지정)
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Context_Type",
					"application/x-www-form-urlencoded");

			Log.e("RequestHttpURLConnect", "###########1@@@@@@@@@@@@@@");

			// Opening and closing the output stream without writing sends an empty POST body; this
			// must finish before getResponseCode, which starts reading the reply.
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					conn.getOutputStream()));
			writer.flush();
			writer.close();

			Log.e("RequestHttpURLConnect", "###########2@@@@@@@@@@@@@@");

			// 응답을 읽습니다.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String line;
				String page = "";
				int countduhagi = 0;

				// The Content-Length header is the total that progress is measured against.
				int size = conn.getContentLength();
				Log.e("RequestHttpURLConnect", "###########3@@@@@@@@@@@@@@");

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));
				Log.e("RequestHttpURLConnect", "###########4@@@@@@@@@@@@@@");

				while ((line = reader.readLine()) != null) {
					page += line;
					// Example: with size 2000 and a 98-byte first line, countduhagi becomes 100,
					// per is 50, the bar is set to 5 and the handler receives 50.
					countduhagi += (line.getBytes("UTF-8")).length + 2; // 라인
																		// 단위로
																		// 읽으니까
																		// 라인의
																		// 개행문자
																		// 만큼
																		// size
																		// 보정.
					int per = (int) ((float) countduhagi / size * 1000);
					mDownPB.setProgress(per / 10);
					mHandler.sendEmptyMessage(per);
				}

				Log.e("RequestHttpURLConnect", "###########5@@@@@@@@@@@@@@");

				// readLine strips line breaks, so the returned page is every line joined with
				// nothing between them.
				return page;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached on a non-200 reply or after a printed exception; the finally block has already
		// disconnected.
		return null;
	}

	/**
	 * 
	 * @param _url
	 * @return html, xml 형태로 읽은 문자열을 반환.
	 */
	public String request(String _url) {

		// Makes the same empty-body POST as request2, but without progress reporting.
		Log.e("RequestHttpURLConnect", "request- _url-->" + _url);

		HttpURLConnection conn = null;

		// URL 과 파라메터를 기반으로 하여 데이터를 요구합니다.
		try {
			URL url = new URL(_url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setReadTimeout(1000 * 10); // milliseconds
			conn.setConnectTimeout(1000 * 15); // milliseconds
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Header 정보 구성 (인코딩 방식 지정)
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("Context_Type",
					"application/x-www-form-urlencoded");

			Log.e("RequestHttpURLConnect", "###########1@@@@@@@@@@@@@@");

			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					conn.getOutputStream()));
			writer.flush();
			writer.close();

			Log.e("RequestHttpURLConnect", "###########2@@@@@@@@@@@@@@");

			// 응답을 읽습니다.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String line;
				// Each line is appended without its line break, so multi-line text comes back as a
				// single line.
				String page = "";

				Log.e("RequestHttpURLConnect", "###########3@@@@@@@@@@@@@@");

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream(), "UTF-8"));

				while ((line = reader.readLine()) != null) {
					page += line;
				}

				Log.e("RequestHttpURLConnect", "###########5@@@@@@@@@@@@@@");

				return page;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 
	 * @param _url
	 * @return 응답으로 받은 이미지를 Bitmap 으로 반환.
	 */
	public Bitmap requestBitmap(String _url) {

		// Makes the same empty POST, then decodes the 200 reply straight from the stream; anything
		// else yields null.
		HttpURLConnection conn = null;

		// URL 과 파라메터를 기반으로 하여 데이터를 요구합니다.
		try {
			URL url = new URL(_url);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setDoOutput(true);

			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Context_Type",
					"application/x-www-form-urlencoded;cahrset=UTF-8");

			// Writing the empty param string adds no bytes to the body; it only opens and closes
			// the request stream.
			String param = "";
			OutputStream os = conn.getOutputStream();
			os.write(param.getBytes("UTF-8"));
			os.flush();
			os.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The Bitmap is fully decoded before the finally block disconnects, so the stream
				// is not needed afterwards.
				return BitmapFactory.decodeStream(conn.getInputStream());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Downloads fileUrl into the file zipFilePath, then extracts it through extractFolder. A non-200
	 * reply is only logged and the body is still saved; any exception returns before extraction.
	 */
	public void downloadZipFile(String fileUrl, String zipFilePath) {
			InputStream inputs = null;
			FileOutputStream fileos = null;
			HttpURLConnection conn = null;
			URL url = null;
			int contentLength = -1;

			try {

				url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				// Only the log below uses the length; the copy loop reads until end of stream
				// whatever it says.
				contentLength = conn.getContentLength();

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					Log.e("downloadZipFile",
							"Server ResponseCode=" + conn.getResponseCode()
									+ " ResponseMessage="
									+ conn.getResponseMessage());

				inputs = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int count = 0;
				int countduhagi = 0;

				File fZipTemp = new File(zipFilePath);
				// createNewFile does nothing if the file exists; the FileOutputStream below
				// truncates it either way.
				fZipTemp.createNewFile();

				fileos = new FileOutputStream(zipFilePath);
				while ((count = inputs.read(buffer)) != -1) {
					fileos.write(buffer, 0, count);
					// countduhagi is the number of bytes written, logged beside contentLength so a
					// short download shows up.
					countduhagi += count;
				}

				Log.e("downloadZipFile", "countduhagi->" + countduhagi + ", size->" + contentLength);

			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips extraction; the finally block still closes both streams and
				// the connection.
				return;
			} finally {
				try {
					if (fileos != null)
						fileos.close();
					if (inputs != null)
						inputs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null)
					conn.disconnect();
			}

			// Only used for logging; the folder extractFolder writes to comes from the path string
			// itself.
			File f = new File(zipFilePath);
			Log.e("downloadZipFile",
					"f.getParentFile().getPath()=" + f.getParentFile().getPath());
			Log.e("downloadZipFile", "f.getName()=" + f.getName().replace(".zip", ""));

			extractFolder(zipFilePath);
		}

	/**
	 * Unpacks into a folder named after the archive minus its last four characters, e.g.
	 * "/a/b/data.zip" goes to "/a/b/data". An IOException, including one from isInsideFolder, is
	 * printed and ends extraction, skipping the remaining entries.
	 */
	static public void extractFolder(String zipFile) {

		File zipf = new File(zipFile);

		ZipFile zip;
		try {
			zip = new ZipFile(zipf);

			int size = zip.size();
			String directory = zipFile.substring(0, zipFile.length() - 4);
			Enumeration<? extends ZipEntry> enu = zip.entries();
			while (enu.hasMoreElements()) {
				ZipEntry entry = enu.nextElement();
				BufferedInputStream bis = null;

				String name = entry.getName();
				FileOutputStream fos = null;

				File file = new File(directory, name);
				// Example: an entry named "../x" resolves to "/a/b/x", which is outside
				// "/a/b/data", so it is skipped.
				if (!isInsideFolder(new File(directory), file)) {
					continue;
				}
				File dir = file.getParentFile();

				// For a directory entry "sub/" this creates only its parent; "sub" is created
				// later, when a file inside it needs it as a parent.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				if (!entry.isDirectory()) {
					bis = new BufferedInputStream(zip.getInputStream(entry));
					int cs = 0;
					byte buffer[] = new byte[2048];
					fos = new FileOutputStream(file);

					BufferedOutputStream bos = new BufferedOutputStream(fos,
							2048);

					while ((cs = bis.read(buffer, 0, 2048)) != -1) {
						bos.write(buffer, 0, cs);
					}

					bos.flush();
					bos.close();
					bis.close();
				}
				// 압축 안의 압축 파일도 풀어준다.
				if (name.endsWith(".zip")) {
					// A nested archive "data/inner.zip" is unpacked into "data/inner" by a
					// recursive call, so the depth follows the nesting; the inner zip file stays
					// on disk.
					extractFolder(file.getAbsolutePath());
				}
			}
			zip.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the archive into directory, adding a trailing '/' and creating the folder first.
	 * Returns false only after a printed IOException; skipped entries still give true.
	 */
	public static boolean extractZipFiles(String zip_file, String directory) { // 압축풀기
																		// 실제 함수

		byte[] buffer = new byte[2048];

		// create output directory is not exists

		if (directory.charAt(directory.length() - 1) != '/')
			directory += "/";

		Log.e("extractZiFiles", "zip_file-->" + zip_file + ", directory-->"
				+ directory);

		File folder = new File(directory);

		if (!folder.exists())
			folder.mkdirs();

		// get the zip file content
		ZipInputStream zis = null;
		FileOutputStream fos = null;

		try {
			zis = new ZipInputStream(new FileInputStream(zip_file));

			// get the zipped file list entry
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {

				Log.e("extractZiFiles", "entry.getName()-->" + ze.getName()
						+ ", entry-->" + ze + ", entry.isDirectory()-->"
						+ ze.isDirectory());

				if (ze.isDirectory()) {

					// Paths are built by string concatenation, which relies on the trailing '/'
					// added above.
					File file = new File(directory + ze.getName());
					if (!isInsideFolder(folder, file))
						continue;
					if (!file.exists())
						file.mkdirs();
					continue;

				}

				File entryFile = new File(directory + ze.getName());

				if (!isInsideFolder(folder, entryFile))
					continue;

				// an archive may name a file in a folder it has no entry for
				entryFile.getParentFile().mkdirs();
				if (!entryFile.exists())
					entryFile.createNewFile();

				Log.e("extractZiFiles", "entryFile-->" + entryFile
						+ ", entryFile.exists()-->" + entryFile.exists());

				int read = -1;
				// fos is reassigned for each entry; the finally block closes the one still open if
				// a read or write throws.
				fos = new FileOutputStream(entryFile);

				while ((read = zis.read(buffer, 0, 2048)) != -1) {
					fos.write(buffer, 0, read);
					Log.e("extractZiFiles", "read-->" + read);
				}
				fos.close();

				// closeEntry moves the stream past the current entry before getNextEntry is
				// called.
				zis.closeEntry();

			}

		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (zis != null)
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return true;
	}

	/**
	 * Extracts beside the archive, into its parent folder. Returns false on an IOException (a
	 * missing or broken archive), after printing it.
	 */
	public boolean unpackZip(String filePath) {
		InputStream is;
		ZipInputStream zis;
		String parentFolder;
		String filename;

		ZipEntry ze;

		// The archive's folder is the target, so entries land beside the zip file itself.
		parentFolder = (new File(filePath)).getParentFile().getPath();
		try {
			is = new FileInputStream(filePath);

			zis = new ZipInputStream(new BufferedInputStream(is));
			byte[] buffer = new byte[2048];

			// parentFolder 가 "/" 로 끝나지 않는다면 붙여준다.
			if (parentFolder.charAt(parentFolder.length() - 1) != '/') {
				parentFolder += "/";
			}

			Log.e("unpackZip", "1# zis.available()-->" + zis.available());
			// Retrieve filename
			while ((ze = zis.getNextEntry()) != null) {
				FileOutputStream fout;
				filename = ze.getName();

				Log.e("unpackZip", "2# filePath-->" + filePath
						+ ", parentFolder-->" + parentFolder + ", filename-->"
						+ filename + ", ze.isDirectory()-->" + ze.isDirectory());

				// The containment check runs before the directory case, so directory entries that
				// escape the folder are skipped as well.
				if (!isInsideFolder(new File(parentFolder), new File(parentFolder + filename))) {
					continue;
				}

				if (ze.isDirectory()) {
					String fmd = parentFolder + filename;
					(new File(fmd)).mkdirs();
					continue;
				}

				// Parents are created because an archive may list a file without an entry for its
				// folder.
				new File(parentFolder + filename).getParentFile().mkdirs();
				fout = new FileOutputStream(parentFolder + filename);

				int count;

				while ((count = zis.read(buffer)) != -1)
					fout.write(buffer, 0, count);

				fout.close();
				zis.closeEntry();
			}

			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The folder itself counts
	 * as inside. A separator is appended to the base, so "/a/data2/f" is rejected for base
	 * "/a/data" even though the string starts with it. An IOException from resolving either path
	 * goes to the caller.
	 */
	private static boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

}
