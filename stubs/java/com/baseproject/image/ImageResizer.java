// Stand-in for the Youku base project's image resizer: only named as a parameter type; the code calls nothing on it.
package com.baseproject.image;

public class ImageResizer {
}
