/* Stand-in for the native bar code matcher libSeltaNixBar (com.seltanix.bar.Bar1D), which can't be had: EAN-13 templates matched against a frame's middle rows. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* Left-half codes of odd parity (L); R codes are their complement and G codes the reversed R codes. */
static const char *L_CODES[10] = {"0001101", "0011001", "0010011", "0111101", "0100011",
		"0110001", "0101111", "0111011", "0110111", "0001011"};
/* Parity of the six left digits for the implied leading digit 6: L G G G L L. */
static const char PARITY_6[7] = "LGGGLL";

#define MODULES 95
#define CODE_LEN 12

static char (*codes)[CODE_LEN + 1];
static char (*patterns)[MODULES];
static int count;

/* The 95 modules (1 = bar) of 6 + code: guard, six left digits, centre guard, six right digits, guard. */
static void pattern(const char *code, char *out) {
	int k = 0, i, j;
	const char *guard = "101", *centre = "01010";
	for (j = 0; j < 3; j++)
		out[k++] = guard[j] - '0';
	for (i = 0; i < 6; i++) {
		const char *l = L_CODES[code[i] - '0'];
		for (j = 0; j < 7; j++)
			out[k++] = PARITY_6[i] == 'L' ? l[j] - '0' : '1' - l[6 - j];
	}
	for (j = 0; j < 5; j++)
		out[k++] = centre[j] - '0';
	for (i = 6; i < 12; i++) {
		const char *l = L_CODES[code[i] - '0'];
		for (j = 0; j < 7; j++)
			out[k++] = '1' - l[j];
	}
	for (j = 0; j < 3; j++)
		out[k++] = guard[j] - '0';
}

static void release(void) {
	free(codes);
	free(patterns);
	codes = NULL;
	patterns = NULL;
	count = 0;
}

/* DoMatch keeps nothing between frames, so there is no frame buffer to make or free. */
JNIEXPORT jboolean JNICALL Java_com_seltanix_bar_Bar1D_InitBuffer(JNIEnv *env, jobject self, jint imgSize) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_seltanix_bar_Bar1D_DestroyBuffer(JNIEnv *env, jobject self) {
	return JNI_TRUE;
}

/* Keeps at most iSize codes of pLib; entries that are not 12 digits are skipped. */
JNIEXPORT jboolean JNICALL Java_com_seltanix_bar_Bar1D_InitLib(JNIEnv *env, jobject self, jobjectArray pLib, jint iSize) {
	int n = pLib == NULL ? 0 : (*env)->GetArrayLength(env, pLib), i, j;
	release();
	codes = malloc((n > 0 ? n : 1) * sizeof *codes);
	patterns = malloc((n > 0 ? n : 1) * sizeof *patterns);
	if (codes == NULL || patterns == NULL)
		return JNI_FALSE;
	for (i = 0; i < n && count < iSize; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, pLib, i);
		const char *c;
		int ok;
		if (s == NULL)
			continue;
		c = (*env)->GetStringUTFChars(env, s, NULL);
		ok = strlen(c) == CODE_LEN;
		for (j = 0; ok && j < CODE_LEN; j++)
			ok = c[j] >= '0' && c[j] <= '9';
		if (ok) {
			memcpy(codes[count], c, CODE_LEN + 1);
			pattern(c, patterns[count++]);
		}
		(*env)->ReleaseStringUTFChars(env, s, c);
		(*env)->DeleteLocalRef(env, s);
	}
	return count > 0;
}

/*
 * Averages the three middle rows of the Y plane (the first iWidth*iHeight bytes of an NV21 frame),
 * takes the bar code as the span from the first to the last dark pixel, samples it as 95 modules and
 * scores each template by the sum over the modules of |lightness - template| on a 0..100 scale. The
 * best candidates go to asRlt/aiPro in rising distance. A frame with no such span fills nothing, so
 * the slots keep null and 0; an exact match reports 1, since 0 is the empty slot.
 */
JNIEXPORT jboolean JNICALL Java_com_seltanix_bar_Bar1D_DoMatch(JNIEnv *env, jobject self, jbyteArray pImg, jint iWidth,
		jint iHeight, jobjectArray asRlt, jdoubleArray aiPro) {
	int slots = (*env)->GetArrayLength(env, asRlt), x, y, k, i, first = -1, last = -1, *order;
	double *row, *dist, lo = 255, hi = 0, mod[MODULES], unit;
	jbyte *img;
	if (count == 0 || iWidth <= 0 || iHeight < 3 || (*env)->GetArrayLength(env, pImg) < iWidth * iHeight)
		return JNI_FALSE;
	row = calloc(iWidth, sizeof *row);
	img = (*env)->GetByteArrayElements(env, pImg, NULL);
	for (y = iHeight / 2 - 1; y <= iHeight / 2 + 1; y++)
		for (x = 0; x < iWidth; x++)
			row[x] += (unsigned char) img[y * iWidth + x] / 3.0;
	(*env)->ReleaseByteArrayElements(env, pImg, img, JNI_ABORT);
	for (x = 0; x < iWidth; x++) {
		lo = row[x] < lo ? row[x] : lo;
		hi = row[x] > hi ? row[x] : hi;
	}
	for (x = 0; hi - lo >= 40 && x < iWidth; x++)
		if (row[x] < (lo + hi) / 2) {
			first = first < 0 ? x : first;
			last = x;
		}
	if (first < 0 || last - first + 1 < MODULES) {
		free(row);
		return JNI_FALSE;
	}
	unit = (last - first + 1) / (double) MODULES;
	for (k = 0; k < MODULES; k++) {
		double a = first + k * unit, b = a + unit, sum = 0;
		for (x = (int) a; x < b && x < iWidth; x++) {
			double w = (x + 1 < b ? x + 1 : b) - (x > a ? x : a);
			sum += w * row[x];
		}
		mod[k] = (sum / unit - lo) * 100 / (hi - lo);
	}
	free(row);
	dist = malloc(count * sizeof *dist);
	order = malloc(count * sizeof *order);
	for (i = 0; i < count; i++) {
		dist[i] = 0;
		for (k = 0; k < MODULES; k++)
			dist[i] += patterns[i][k] ? mod[k] : 100 - mod[k];
		dist[i] = dist[i] < 1 ? 1 : dist[i];
		for (k = i; k > 0 && dist[order[k - 1]] > dist[i]; k--)
			order[k] = order[k - 1];
		order[k] = i;
	}
	for (k = 0; k < slots && k < count && k < (*env)->GetArrayLength(env, aiPro); k++) {
		jstring s = (*env)->NewStringUTF(env, codes[order[k]]);
		(*env)->SetObjectArrayElement(env, asRlt, k, s);
		(*env)->DeleteLocalRef(env, s);
		(*env)->SetDoubleArrayRegion(env, aiPro, k, 1, &dist[order[k]]);
	}
	free(dist);
	free(order);
	return JNI_TRUE;
}
