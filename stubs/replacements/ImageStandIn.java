// Stand-in for the image hosts behind the addresses the other stand-ins hand out (thumbnails, photos).
package replacements;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import replacements.ReplacementServer.Answer;

/**
 * Stand-in for the image hosts behind the addresses the other stand-ins hand out (YouTube video
 * thumbnails on i.ytimg.com, Google profile photos on yt3.ggpht.com, Facebook pictures), for runs
 * and tests on this machine: each address gets its own small PNG, coloured from the address.
 */
class ImageStandIn {

	static final String[] HOSTS = {"i.ytimg.com", "yt3.ggpht.com", "scontent.xx.fbcdn.net"};

	static Answer image(String address) throws IOException {
		BufferedImage image = new BufferedImage(88, 88, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(address.hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < 88; y++)
			for (int x = 0; x < 88; x++)
				image.setRGB(x, y, (x / 22 + y / 22) % 2 == 0 ? rgb : ~rgb);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Every address gets a 200 answer with a generated 88×88 PNG in this stub, unlike the real
		// image hosts, which serve the stored picture (YouTube thumbnails are JPEG) and answer 404
		// for an unknown one.
		return new Answer(200, "image/png", png.toByteArray());
	}
}
