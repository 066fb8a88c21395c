/*
 * Stand-in for the JNI library "lannedoraudio" behind com.lannedor.audio, which the project does not ship.
 * It replaces that library for FFMediaExtractor, FFAudioRecorder, FFfilters, FFsmoother, TagEditor,
 * VTempoDetector and SoundEffects' native Flanger and Vibrato, and hands the real work on to Debian's FFmpeg
 * (libavformat/libavcodec: decoding, encoding chosen by the file's extension, metadata tags; libswresample:
 * interleaved stereo doubles at the asked rate; libavfilter: the bass, treble, equalizer, flanger and vibrato
 * filters) and to aubio (tempo).
 *
 * Conventions this stand-in fixes where the wrappers leave them open:
 * - the handle (each constructor's first argument) picks one of SLOTS independent slots per class;
 * - audio blocks are interleaved stereo doubles (floats for VTempoDetector); FFfilters, the effects and the
 *   tempo detector run at FX_RATE, since their wrappers pass no sample rate;
 * - FFMediaExtractor counts maxsamples in values (doubles); positions and durations are seconds, the pts
 *   calls use the audio stream's time base; FFfilters filter ids: 0 bass, 1 treble, 2 equalizer (10 octave
 *   bands, 31.25 Hz .. 16 kHz, gains in dB); TagEditor's duration is in milliseconds (MediaStore's unit);
 * - FFAudioRecorder takes interleaved stereo 16-bit samples; startRecording returns 0, or < 0 on failure;
 * - FFsmoother is a centred moving average of radius level over the values given.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libavfilter/avfilter.h>
#include <libavfilter/buffersink.h>
#include <libavfilter/buffersrc.h>
#include <libavutil/audio_fifo.h>
#include <libavutil/opt.h>
#include <libswresample/swresample.h>
#include <aubio/aubio.h>

#define SLOTS 16
#define FX_RATE 44100
#define PREROLL 0.1
#define FN(cls, name) JNICALL Java_com_lannedor_audio_##cls##_##name
#define OK(h) ((h) >= 0 && (h) < SLOTS)

static AVChannelLayout STEREO = AV_CHANNEL_LAYOUT_STEREO;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	av_log_set_level(AV_LOG_ERROR);
	return JNI_VERSION_1_6;
}

static jdoubleArray new_doubles(JNIEnv *env, const double *v, int n)
{
	jdoubleArray a = (*env)->NewDoubleArray(env, n);
	if (a && n > 0)
		(*env)->SetDoubleArrayRegion(env, a, 0, n, v);
	return a;
}

/* A Java String from UTF-8 bytes (NewStringUTF wants modified UTF-8), null for NULL. */
static jstring new_string(JNIEnv *env, const char *s)
{
	if (!s)
		return NULL;
	int n = strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
	return (jstring) (*env)->NewObject(env, cls, init, b, (*env)->NewStringUTF(env, "UTF-8"));
}

/* ---------------------------------------------------------------- FFMediaExtractor */

typedef struct {
	int rate;               /* output rate asked by initNative */
	AVFormatContext *fmt;
	AVCodecContext *dec;
	SwrContext *swr;
	AVPacket *pkt;
	AVFrame *frame;
	int stream;
	int64_t *last_pts;      /* pts of the last packet read, per stream */
	double *buf;            /* converted values not handed out yet: buf[pos .. len) */
	int len, pos, cap;
	int eof;                /* everything decoded and flushed into buf */
	int have_base;          /* base known: first frame after open/seek decoded */
	double base, target;    /* seconds of the first output frame since open/seek; the seek target */
	int64_t out;            /* output frames since base, handed out or skipped */
	int64_t skip;           /* output frames still to drop to land on target */
	double frame_dur;
} Extractor;

static Extractor ext[SLOTS];

static void ext_close(Extractor *e)
{
	avcodec_free_context(&e->dec);
	avformat_close_input(&e->fmt);
	swr_free(&e->swr);
	av_packet_free(&e->pkt);
	av_frame_free(&e->frame);
	av_freep(&e->last_pts);
	av_freep(&e->buf);
	int rate = e->rate;
	memset(e, 0, sizeof(*e));
	e->rate = rate;
}

static double ext_tb(Extractor *e)
{
	return av_q2d(e->fmt->streams[e->stream]->time_base);
}

/* Converts n input frames (NULL: flush) and appends them to buf, dropping what the seek skips. */
static void ext_convert(Extractor *e, const uint8_t **in, int n)
{
	int max = swr_get_out_samples(e->swr, n);
	if (max <= 0)
		return;
	if (e->pos > 0) {
		memmove(e->buf, e->buf + e->pos, (e->len - e->pos) * sizeof(double));
		e->len -= e->pos;
		e->pos = 0;
	}
	if (e->len + 2 * max > e->cap) {
		e->cap = e->len + 2 * max;
		e->buf = av_realloc_f(e->buf, e->cap, sizeof(double));
	}
	uint8_t *out = (uint8_t *) (e->buf + e->len);
	int got = swr_convert(e->swr, &out, max, in, n);
	if (got <= 0)
		return;
	int drop = e->skip < got ? (int) e->skip : got;
	if (drop > 0)
		memmove(out, e->buf + e->len + 2 * drop, (got - drop) * 2 * sizeof(double));
	e->skip -= drop;
	e->out += drop;
	e->len += 2 * (got - drop);
}

/* Decodes until one frame has been converted or the stream has ended. */
static void ext_decode(Extractor *e)
{
	while (!e->eof) {
		int r = avcodec_receive_frame(e->dec, e->frame);
		if (r == 0) {
			AVFrame *f = e->frame;
			if (!e->have_base) {
				int64_t pts = f->best_effort_timestamp;
				e->base = pts == AV_NOPTS_VALUE ? e->target : pts * ext_tb(e);
				e->skip = e->target > e->base ? llround((e->target - e->base) * e->rate) : 0;
				e->out = 0;
				e->have_base = 1;
			}
			if (f->sample_rate > 0)
				e->frame_dur = (double) f->nb_samples / f->sample_rate;
			ext_convert(e, (const uint8_t **) f->extended_data, f->nb_samples);
			av_frame_unref(f);
			return;
		}
		if (r != AVERROR(EAGAIN)) {
			ext_convert(e, NULL, 0);
			e->eof = 1;
			return;
		}
		if (av_read_frame(e->fmt, e->pkt) < 0) {
			avcodec_send_packet(e->dec, NULL);
			continue;
		}
		if (e->pkt->pts != AV_NOPTS_VALUE)
			e->last_pts[e->pkt->stream_index] = e->pkt->pts;
		if (e->pkt->stream_index == e->stream)
			avcodec_send_packet(e->dec, e->pkt);
		av_packet_unref(e->pkt);
	}
}

static double ext_position(Extractor *e)
{
	return e->have_base ? e->base + (double) e->out / e->rate : e->target;
}

static void ext_seek(Extractor *e, double t)
{
	if (!e->fmt)
		return;
	if (t < 0)
		t = 0;
	/* starts a little before t, so that the decoder and the resampler are warmed up where t is reached */
	double from = t > PREROLL ? t - PREROLL : 0;
	av_seek_frame(e->fmt, e->stream, (int64_t) (from / ext_tb(e)), AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(e->dec);
	swr_close(e->swr);
	swr_init(e->swr);
	e->len = e->pos = 0;
	e->eof = e->have_base = 0;
	e->target = t;
	e->out = e->skip = 0;
}

static jdoubleArray ext_take(JNIEnv *env, Extractor *e, int max)
{
	int n = e->len - e->pos;
	if (n > max - max % 2)
		n = max - max % 2;
	if (n < 0)
		n = 0;
	jdoubleArray a = new_doubles(env, e->buf + e->pos, n);
	e->pos += n;
	e->out += n / 2;
	return a;
}

JNIEXPORT void FN(FFMediaExtractor, initNative)(JNIEnv *env, jobject o, jint h, jint rate)
{
	if (!OK(h))
		return;
	ext_close(&ext[h]);
	ext[h].rate = rate;
}

JNIEXPORT void FN(FFMediaExtractor, uninitNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h))
		ext_close(&ext[h]);
}

JNIEXPORT jint FN(FFMediaExtractor, setDataSourceNative)(JNIEnv *env, jobject o, jint h, jstring path)
{
	if (!OK(h) || !path)
		return -1;
	Extractor *e = &ext[h];
	ext_close(e);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int r = avformat_open_input(&e->fmt, p, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (r < 0)
		return r;
	const AVCodec *codec = NULL;
	if ((r = avformat_find_stream_info(e->fmt, NULL)) < 0
			|| (r = av_find_best_stream(e->fmt, AVMEDIA_TYPE_AUDIO, -1, -1, &codec, 0)) < 0) {
		ext_close(e);
		return r < 0 ? r : -1;
	}
	e->stream = r;
	e->dec = avcodec_alloc_context3(codec);
	avcodec_parameters_to_context(e->dec, e->fmt->streams[e->stream]->codecpar);
	if ((r = avcodec_open2(e->dec, codec, NULL)) < 0) {
		ext_close(e);
		return r;
	}
	if (e->rate <= 0)
		e->rate = e->dec->sample_rate;
	AVChannelLayout in;
	if (e->dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&in, e->dec->ch_layout.nb_channels);
	else
		av_channel_layout_copy(&in, &e->dec->ch_layout);
	r = swr_alloc_set_opts2(&e->swr, &STEREO, AV_SAMPLE_FMT_DBL, e->rate,
			&in, e->dec->sample_fmt, e->dec->sample_rate, 0, NULL);
	/* mono goes to both channels at full level */
	static const double both[2] = { 1, 1 };
	if (r >= 0 && in.nb_channels == 1)
		swr_set_matrix(e->swr, both, 1);
	av_channel_layout_uninit(&in);
	if (r < 0 || (r = swr_init(e->swr)) < 0) {
		ext_close(e);
		return r;
	}
	e->pkt = av_packet_alloc();
	e->frame = av_frame_alloc();
	e->last_pts = av_calloc(e->fmt->nb_streams, sizeof(int64_t));
	return 0;
}

JNIEXPORT jint FN(FFMediaExtractor, isFinishedReadingNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && ext[h].fmt && ext[h].eof && ext[h].pos >= ext[h].len;
}

JNIEXPORT jdoubleArray FN(FFMediaExtractor, readSamplesNative)(JNIEnv *env, jobject o, jint h, jint max)
{
	if (!OK(h) || !ext[h].fmt)
		return new_doubles(env, NULL, 0);
	Extractor *e = &ext[h];
	/* decodes one value past the request, so that isFinished turns true with the last block */
	while (!e->eof && e->len - e->pos <= max)
		ext_decode(e);
	return ext_take(env, e, max);
}

JNIEXPORT jdoubleArray FN(FFMediaExtractor, readSamplesPartialNative)(JNIEnv *env, jobject o, jint h, jint max)
{
	if (!OK(h) || !ext[h].fmt)
		return new_doubles(env, NULL, 0);
	Extractor *e = &ext[h];
	while (!e->eof && e->len == e->pos)
		ext_decode(e);
	return ext_take(env, e, max);
}

JNIEXPORT jdouble FN(FFMediaExtractor, getCurrentPtsNative)(JNIEnv *env, jobject o, jint h, jint stream)
{
	if (!OK(h) || !ext[h].fmt || stream < 0 || stream >= (int) ext[h].fmt->nb_streams)
		return 0;
	Extractor *e = &ext[h];
	/* the audio stream's pts is the position of the samples handed out, in its time-stamp units */
	if (stream == e->stream)
		return ext_position(e) / ext_tb(e);
	return e->last_pts[stream];
}

JNIEXPORT jdouble FN(FFMediaExtractor, getApproxFrameDurationNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? ext[h].frame_dur : 0;
}

JNIEXPORT jint FN(FFMediaExtractor, isPartiallyDecodedNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && ext[h].pos < ext[h].len ? 1 : 0;
}

JNIEXPORT jdouble FN(FFMediaExtractor, getCurrentPositionNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && ext[h].fmt ? ext_position(&ext[h]) : 0;
}

JNIEXPORT jlong FN(FFMediaExtractor, getDurationPtsNative)(JNIEnv *env, jobject o, jint h)
{
	if (!OK(h) || !ext[h].fmt)
		return 0;
	AVStream *st = ext[h].fmt->streams[ext[h].stream];
	if (st->duration != AV_NOPTS_VALUE)
		return st->duration;
	int64_t d = ext[h].fmt->duration;
	return d == AV_NOPTS_VALUE ? 0 : av_rescale_q(d, AV_TIME_BASE_Q, st->time_base);
}

JNIEXPORT jdouble FN(FFMediaExtractor, getDurationNative)(JNIEnv *env, jobject o, jint h)
{
	if (!OK(h) || !ext[h].fmt)
		return 0;
	int64_t d = ext[h].fmt->duration;
	if (d != AV_NOPTS_VALUE)
		return (double) d / AV_TIME_BASE;
	return Java_com_lannedor_audio_FFMediaExtractor_getDurationPtsNative(env, o, h) * ext_tb(&ext[h]);
}

JNIEXPORT void FN(FFMediaExtractor, seekToNative)(JNIEnv *env, jobject o, jdouble t, jint h)
{
	if (OK(h))
		ext_seek(&ext[h], t);
}

static void ext_seek_pts(jlong pts, jint h, jint stream)
{
	if (!OK(h) || !ext[h].fmt)
		return;
	AVFormatContext *f = ext[h].fmt;
	int s = stream >= 0 && stream < (int) f->nb_streams ? stream : ext[h].stream;
	ext_seek(&ext[h], pts * av_q2d(f->streams[s]->time_base));
}

JNIEXPORT void FN(FFMediaExtractor, seekToPtsNative)(JNIEnv *env, jobject o, jlong pts, jint h, jint stream)
{
	ext_seek_pts(pts, h, stream);
}

/* A seek always goes back to the key frame before the target and decodes forward to it. */
JNIEXPORT void FN(FFMediaExtractor, seekToPtsBackNative)(JNIEnv *env, jobject o, jlong pts, jint h, jint stream)
{
	ext_seek_pts(pts, h, stream);
}

JNIEXPORT jdouble FN(FFMediaExtractor, getPtsToSecNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && ext[h].fmt ? ext_tb(&ext[h]) : 0;
}

JNIEXPORT jdouble FN(FFMediaExtractor, getSecToPtsNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && ext[h].fmt ? 1 / ext_tb(&ext[h]) : 0;
}

/* ---------------------------------------------------------------- FFAudioRecorder */

typedef struct {
	AVFormatContext *fmt;
	AVCodecContext *enc;
	AVStream *st;
	SwrContext *swr;
	AVAudioFifo *fifo;
	AVFrame *frame;
	AVPacket *pkt;
	int frame_size;
	int64_t pts;
} Recorder;

static Recorder rec[SLOTS];

static void rec_free(Recorder *r)
{
	if (r->fmt && !(r->fmt->oformat->flags & AVFMT_NOFILE))
		avio_closep(&r->fmt->pb);
	avformat_free_context(r->fmt);
	avcodec_free_context(&r->enc);
	swr_free(&r->swr);
	if (r->fifo)
		av_audio_fifo_free(r->fifo);
	av_frame_free(&r->frame);
	av_packet_free(&r->pkt);
	memset(r, 0, sizeof(*r));
}

/* Encodes one frame (NULL: drain) and writes the packets out. */
static void rec_encode(Recorder *r, AVFrame *f)
{
	if (avcodec_send_frame(r->enc, f) < 0)
		return;
	while (avcodec_receive_packet(r->enc, r->pkt) == 0) {
		av_packet_rescale_ts(r->pkt, r->enc->time_base, r->st->time_base);
		r->pkt->stream_index = r->st->index;
		av_interleaved_write_frame(r->fmt, r->pkt);
	}
}

/* Encodes what the fifo holds in whole frames; with last set, the rest too (padded where the encoder wants). */
static void rec_drain_fifo(Recorder *r, int last)
{
	int caps = r->enc->codec->capabilities;
	for (;;) {
		int n = av_audio_fifo_size(r->fifo);
		if (n == 0 || (n < r->frame_size && !last))
			return;
		if (n > r->frame_size)
			n = r->frame_size;
		AVFrame *f = r->frame;
		av_frame_unref(f);
		f->format = r->enc->sample_fmt;
		f->sample_rate = r->enc->sample_rate;
		av_channel_layout_copy(&f->ch_layout, &r->enc->ch_layout);
		f->nb_samples = (caps & (AV_CODEC_CAP_SMALL_LAST_FRAME | AV_CODEC_CAP_VARIABLE_FRAME_SIZE))
				|| !r->enc->frame_size ? n : r->frame_size;
		if (av_frame_get_buffer(f, 0) < 0)
			return;
		av_samples_set_silence(f->extended_data, 0, f->nb_samples, 2, f->format);
		av_audio_fifo_read(r->fifo, (void **) f->extended_data, n);
		f->pts = r->pts;
		r->pts += f->nb_samples;
		rec_encode(r, f);
	}
}

/* Converts interleaved stereo s16 (NULL: flush the resampler) into the encoder's format, into the fifo. */
static void rec_convert(Recorder *r, const int16_t *in, int n)
{
	int max = swr_get_out_samples(r->swr, n);
	if (max <= 0)
		return;
	uint8_t **out = NULL;
	if (av_samples_alloc_array_and_samples(&out, NULL, 2, max, r->enc->sample_fmt, 0) < 0)
		return;
	const uint8_t *src = (const uint8_t *) in;
	int got = swr_convert(r->swr, out, max, in ? &src : NULL, n);
	if (got > 0)
		av_audio_fifo_write(r->fifo, (void **) out, got);
	av_freep(&out[0]);
	av_freep(&out);
}

static void enc_pick(const AVCodec *c, int rate, enum AVSampleFormat *fmt, int *out_rate)
{
	const enum AVSampleFormat *fmts = NULL;
	const int *rates = NULL;
#if LIBAVCODEC_VERSION_INT >= AV_VERSION_INT(61, 13, 100)
	avcodec_get_supported_config(NULL, c, AV_CODEC_CONFIG_SAMPLE_FORMAT, 0, (const void **) &fmts, NULL);
	avcodec_get_supported_config(NULL, c, AV_CODEC_CONFIG_SAMPLE_RATE, 0, (const void **) &rates, NULL);
#else
	fmts = c->sample_fmts;
	rates = c->supported_samplerates;
#endif
	*fmt = fmts ? fmts[0] : AV_SAMPLE_FMT_S16;
	for (int i = 0; fmts && fmts[i] != AV_SAMPLE_FMT_NONE; i++)
		if (fmts[i] == AV_SAMPLE_FMT_S16)
			*fmt = AV_SAMPLE_FMT_S16;
	*out_rate = rate;
	if (rates) {
		*out_rate = rates[0];
		for (int i = 0; rates[i]; i++)
			if (abs(rates[i] - rate) < abs(*out_rate - rate))
				*out_rate = rates[i];
	}
}

JNIEXPORT void FN(FFAudioRecorder, initNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h))
		rec_free(&rec[h]);
}

JNIEXPORT void FN(FFAudioRecorder, uninitNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h))
		rec_free(&rec[h]);
}

JNIEXPORT void FN(FFAudioRecorder, stopRecordingNative)(JNIEnv *env, jobject o, jint h)
{
	if (!OK(h) || !rec[h].fmt)
		return;
	Recorder *r = &rec[h];
	rec_convert(r, NULL, 0);
	rec_drain_fifo(r, 1);
	rec_encode(r, NULL);
	av_write_trailer(r->fmt);
	rec_free(r);
}

JNIEXPORT jint FN(FFAudioRecorder, startRecordingNative)(JNIEnv *env, jobject o, jint h, jint rate, jstring file)
{
	if (!OK(h) || !file || rate <= 0)
		return -1;
	Recorder *r = &rec[h];
	Java_com_lannedor_audio_FFAudioRecorder_stopRecordingNative(env, o, h);
	const char *path = (*env)->GetStringUTFChars(env, file, NULL);
	int e = avformat_alloc_output_context2(&r->fmt, NULL, NULL, path);
	const AVCodec *c = e < 0 ? NULL : avcodec_find_encoder(r->fmt->oformat->audio_codec);
	if (!c) {
		(*env)->ReleaseStringUTFChars(env, file, path);
		rec_free(r);
		return e < 0 ? e : -1;
	}
	r->enc = avcodec_alloc_context3(c);
	enc_pick(c, rate, &r->enc->sample_fmt, &r->enc->sample_rate);
	av_channel_layout_copy(&r->enc->ch_layout, &STEREO);
	r->enc->time_base = (AVRational) { 1, r->enc->sample_rate };
	if (r->fmt->oformat->flags & AVFMT_GLOBALHEADER)
		r->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if ((e = avcodec_open2(r->enc, c, NULL)) >= 0) {
		r->st = avformat_new_stream(r->fmt, NULL);
		r->st->time_base = r->enc->time_base;
		avcodec_parameters_from_context(r->st->codecpar, r->enc);
		if (!(r->fmt->oformat->flags & AVFMT_NOFILE))
			e = avio_open(&r->fmt->pb, path, AVIO_FLAG_WRITE);
	}
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (e >= 0)
		e = avformat_write_header(r->fmt, NULL);
	if (e >= 0)
		e = swr_alloc_set_opts2(&r->swr, &STEREO, r->enc->sample_fmt, r->enc->sample_rate,
				&STEREO, AV_SAMPLE_FMT_S16, rate, 0, NULL);
	if (e >= 0)
		e = swr_init(r->swr);
	if (e < 0) {
		rec_free(r);
		return e;
	}
	r->frame_size = r->enc->frame_size > 0 ? r->enc->frame_size : 1024;
	r->fifo = av_audio_fifo_alloc(r->enc->sample_fmt, 2, r->frame_size);
	r->frame = av_frame_alloc();
	r->pkt = av_packet_alloc();
	return 0;
}

JNIEXPORT jint FN(FFAudioRecorder, writesamplesNative)(JNIEnv *env, jobject o, jint h, jshortArray samples)
{
	if (!OK(h) || !rec[h].fmt || !samples)
		return 0;
	Recorder *r = &rec[h];
	int n = (*env)->GetArrayLength(env, samples);
	jshort *s = (*env)->GetShortArrayElements(env, samples, NULL);
	rec_convert(r, s, n / 2);
	(*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);
	rec_drain_fifo(r, 0);
	return 1;
}

/* ---------------------------------------------------------------- libavfilter chains (FFfilters, effects) */

typedef struct {
	AVFilterGraph *graph;
	AVFilterContext *src, *sink;
	int64_t pts;
} Chain;

typedef struct {
	const char *filter, *name;
	char args[96];
} Link;

static void chain_free(Chain *c)
{
	avfilter_graph_free(&c->graph);
	memset(c, 0, sizeof(*c));
}

/* abuffer -> links... -> aformat (interleaved stereo doubles) -> abuffersink, at FX_RATE */
static int chain_open(Chain *c, const Link *links, int n)
{
	chain_free(c);
	c->graph = avfilter_graph_alloc();
	char args[128];
	snprintf(args, sizeof(args), "sample_rate=%d:sample_fmt=dbl:channel_layout=stereo:time_base=1/%d",
			FX_RATE, FX_RATE);
	AVFilterContext *prev, *f;
	if (avfilter_graph_create_filter(&c->src, avfilter_get_by_name("abuffer"), "in", args, NULL, c->graph) < 0)
		goto fail;
	prev = c->src;
	for (int i = 0; i <= n; i++) {
		const Link *l = i < n ? &links[i] : NULL;
		if (avfilter_graph_create_filter(&f, avfilter_get_by_name(l ? l->filter : "aformat"), l ? l->name : "fmt",
				l ? l->args : "sample_fmts=dbl:channel_layouts=stereo", NULL, c->graph) < 0
				|| avfilter_link(prev, 0, f, 0) < 0)
			goto fail;
		prev = f;
	}
	if (avfilter_graph_create_filter(&c->sink, avfilter_get_by_name("abuffersink"), "out", NULL, NULL, c->graph) < 0
			|| avfilter_link(prev, 0, c->sink, 0) < 0 || avfilter_graph_config(c->graph, NULL) < 0)
		goto fail;
	return 0;
fail:
	chain_free(c);
	return -1;
}

/* Runs n interleaved stereo values through the chain into out; what the chain holds back stays as in. */
static void chain_run(Chain *c, const double *in, double *out, int n)
{
	memcpy(out, in, n * sizeof(double));
	AVFrame *f = av_frame_alloc();
	f->format = AV_SAMPLE_FMT_DBL;
	f->sample_rate = FX_RATE;
	av_channel_layout_copy(&f->ch_layout, &STEREO);
	f->nb_samples = n / 2;
	f->pts = c->pts;
	c->pts += n / 2;
	if (n / 2 > 0 && av_frame_get_buffer(f, 0) >= 0) {
		memcpy(f->data[0], in, (n / 2) * 2 * sizeof(double));
		if (av_buffersrc_add_frame(c->src, f) >= 0) {
			int at = 0;
			while (av_buffersink_get_frame(c->sink, f) >= 0) {
				int m = f->nb_samples * 2;
				if (m > n - at)
					m = n - at;
				memcpy(out + at, f->data[0], m * sizeof(double));
				at += m;
				av_frame_unref(f);
			}
		}
	}
	av_frame_free(&f);
}

static jdoubleArray chain_apply(JNIEnv *env, Chain *c, jdoubleArray samples, int n)
{
	int len = (*env)->GetArrayLength(env, samples);
	if (n > len)
		n = len;
	double *in = (*env)->GetDoubleArrayElements(env, samples, NULL);
	double *out = malloc((len > 0 ? len : 1) * sizeof(double));
	chain_run(c, in, out, n);
	memcpy(out + n, in + n, (len - n) * sizeof(double));
	(*env)->ReleaseDoubleArrayElements(env, samples, in, JNI_ABORT);
	jdoubleArray a = new_doubles(env, out, len);
	free(out);
	return a;
}

/* ---------------------------------------------------------------- FFfilters */

#define BANDS 10
enum { F_BASS, F_TREBLE, F_EQ, FILTERS };

typedef struct {
	int on[FILTERS], built[FILTERS];
	double bass, treble, eq[BANDS];
	Chain chain;
} Filters;

static Filters flt[SLOTS];

static double band_hz(int b)
{
	return 31.25 * (1 << b);
}

static int flt_any(Filters *f)
{
	return f->on[F_BASS] || f->on[F_TREBLE] || f->on[F_EQ];
}

/* Changes a gain in the running chain, if it holds that filter, without resetting its state. */
static void flt_command(Filters *f, const char *name, double g)
{
	if (!f->chain.graph)
		return;
	char v[32];
	snprintf(v, sizeof(v), "%f", g);
	avfilter_graph_send_command(f->chain.graph, name, "g", v, NULL, 0, 0);
}

JNIEXPORT void FN(FFfilters, initNative)(JNIEnv *env, jobject o, jint h)
{
	if (!OK(h))
		return;
	chain_free(&flt[h].chain);
	memset(&flt[h], 0, sizeof(Filters));
}

JNIEXPORT void FN(FFfilters, uninitNative)(JNIEnv *env, jobject o, jint h)
{
	Java_com_lannedor_audio_FFfilters_initNative(env, o, h);
}

JNIEXPORT void FN(FFfilters, enableFilterNative)(JNIEnv *env, jobject o, jint h, jint filter, jint on)
{
	if (OK(h) && filter >= 0 && filter < FILTERS)
		flt[h].on[filter] = on != 0;
}

JNIEXPORT jint FN(FFfilters, isFilterEnabledNative)(JNIEnv *env, jobject o, jint h, jint filter)
{
	return OK(h) && filter >= 0 && filter < FILTERS && flt[h].on[filter];
}

JNIEXPORT jint FN(FFfilters, hasFiltersNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && flt_any(&flt[h]);
}

JNIEXPORT void FN(FFfilters, setBassNative)(JNIEnv *env, jobject o, jint h, jdouble g)
{
	if (!OK(h))
		return;
	flt[h].bass = g;
	flt_command(&flt[h], "bass", g);
}

JNIEXPORT void FN(FFfilters, setTrebleNative)(JNIEnv *env, jobject o, jint h, jdouble g)
{
	if (!OK(h))
		return;
	flt[h].treble = g;
	flt_command(&flt[h], "treble", g);
}

JNIEXPORT void FN(FFfilters, setEqualizerGainNative)(JNIEnv *env, jobject o, jint h, jint band, jdouble g)
{
	if (!OK(h) || band < 0 || band >= BANDS)
		return;
	char name[8];
	snprintf(name, sizeof(name), "eq%d", band);
	flt[h].eq[band] = g;
	flt_command(&flt[h], name, g);
}

JNIEXPORT jdouble FN(FFfilters, getEqualizerGainNative)(JNIEnv *env, jobject o, jint h, jint band)
{
	return OK(h) && band >= 0 && band < BANDS ? flt[h].eq[band] : 0;
}

JNIEXPORT jdoubleArray FN(FFfilters, applyFiltersNative)(JNIEnv *env, jobject o, jint h, jdoubleArray samples,
		jint n)
{
	if (!OK(h) || !flt_any(&flt[h]))
		return samples;
	Filters *f = &flt[h];
	if (!f->chain.graph || memcmp(f->on, f->built, sizeof(f->on))) {
		Link links[2 + BANDS];
		int k = 0;
		if (f->on[F_BASS]) {
			links[k] = (Link) { "bass", "bass" };
			snprintf(links[k++].args, sizeof(links[0].args), "g=%f", f->bass);
		}
		if (f->on[F_TREBLE]) {
			links[k] = (Link) { "treble", "treble" };
			snprintf(links[k++].args, sizeof(links[0].args), "g=%f", f->treble);
		}
		static const char *names[BANDS] = { "eq0", "eq1", "eq2", "eq3", "eq4", "eq5", "eq6", "eq7", "eq8", "eq9" };
		for (int b = 0; f->on[F_EQ] && b < BANDS; b++) {
			links[k] = (Link) { "equalizer", names[b] };
			snprintf(links[k++].args, sizeof(links[0].args), "f=%f:t=o:w=1:g=%f", band_hz(b), f->eq[b]);
		}
		if (chain_open(&f->chain, links, k) < 0)
			return samples;
		memcpy(f->built, f->on, sizeof(f->on));
	}
	return chain_apply(env, &f->chain, samples, n);
}

/* ---------------------------------------------------------------- SoundEffects (1 Flanger, 2 Vibrato) */

typedef struct {
	int type;
	double value, volume;   /* setEffectVolume's two values, 0..1 */
	Chain chain;
} Fx;

static Fx fx[SLOTS];

JNIEXPORT void FN(SoundEffects, initEffectNative)(JNIEnv *env, jobject o, jint h, jint type)
{
	if (!OK(h))
		return;
	chain_free(&fx[h].chain);
	fx[h].type = type;
	fx[h].value = fx[h].volume = 0.5;
}

JNIEXPORT void FN(SoundEffects, disposeEffectNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h))
		chain_free(&fx[h].chain);
}

/* The effect's delay lines start empty again at the next block. */
JNIEXPORT void FN(SoundEffects, clearEffectNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h))
		chain_free(&fx[h].chain);
}

JNIEXPORT void FN(SoundEffects, setEffectVolumeNative)(JNIEnv *env, jobject o, jint h, jdouble value, jdouble volume)
{
	if (!OK(h))
		return;
	fx[h].value = value;
	fx[h].volume = volume;
	chain_free(&fx[h].chain);
}

JNIEXPORT jdouble FN(SoundEffects, getEffectValueNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? fx[h].value : 0;
}

JNIEXPORT jdouble FN(SoundEffects, getVolumeValueNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? fx[h].volume : 0;
}

static double clamp01(double v)
{
	return v < 0 ? 0 : v > 1 ? 1 : v;
}

JNIEXPORT jdoubleArray FN(SoundEffects, applyEffectNative)(JNIEnv *env, jobject o, jint h, jdoubleArray data, jint n)
{
	if (!OK(h) || !data)
		return data;
	Fx *e = &fx[h];
	if (!e->chain.graph) {
		double v = clamp01(e->value), w = clamp01(e->volume);
		Link l;
		if (e->type == 1) {
			/* effect value: sweep speed 0.1..5 Hz; volume: sweep depth 0..10 ms and feedback 0..50 % */
			l = (Link) { "flanger", "fx" };
			snprintf(l.args, sizeof(l.args), "speed=%f:depth=%f:regen=%f", 0.1 + 4.9 * v, 10 * w, 50 * w);
		} else {
			/* effect value: rate 1..12 Hz; volume: depth 0..1 */
			l = (Link) { "vibrato", "fx" };
			snprintf(l.args, sizeof(l.args), "f=%f:d=%f", 1 + 11 * v, w);
		}
		if (chain_open(&e->chain, &l, 1) < 0)
			return data;
		/* FFmpeg allocates these delay lines without clearing them: 50 ms of silence fills them with zeros */
		double *z = av_calloc(2 * FX_RATE / 20, 2 * sizeof(double));
		chain_run(&e->chain, z, z + 2 * FX_RATE / 20, 2 * FX_RATE / 20);
		av_free(z);
	}
	return chain_apply(env, &e->chain, data, n);
}

/* ---------------------------------------------------------------- FFsmoother */

JNIEXPORT void FN(FFsmoother, initNative)(JNIEnv *env, jobject o)
{
}

JNIEXPORT void FN(FFsmoother, uninitNative)(JNIEnv *env, jobject o)
{
}

JNIEXPORT jdoubleArray FN(FFsmoother, applyNative)(JNIEnv *env, jobject o, jdoubleArray samples, jint n, jint level)
{
	int len = (*env)->GetArrayLength(env, samples);
	if (n > len)
		n = len;
	double *in = (*env)->GetDoubleArrayElements(env, samples, NULL);
	double *sum = malloc((len + 1) * sizeof(double)), *out = malloc((len > 0 ? len : 1) * sizeof(double));
	sum[0] = 0;
	for (int i = 0; i < n; i++)
		sum[i + 1] = sum[i] + in[i];
	for (int i = 0; i < n; i++) {
		int a = i - level < 0 ? 0 : i - level, b = i + level >= n ? n - 1 : i + level;
		out[i] = level > 0 ? (sum[b + 1] - sum[a]) / (b - a + 1) : in[i];
	}
	memcpy(out + n, in + n, (len - n) * sizeof(double));
	(*env)->ReleaseDoubleArrayElements(env, samples, in, JNI_ABORT);
	jdoubleArray r = new_doubles(env, out, len);
	free(sum);
	free(out);
	return r;
}

/* ---------------------------------------------------------------- VTempoDetector */

#define HOP 512

typedef struct {
	aubio_tempo_t *tempo;
	fvec_t *in, *beat;
	int fill;
	float interval;         /* seconds of audio between updates of processSamples' answer */
	long since;             /* mono frames fed since the last update */
	float bpm;              /* processSamples' answer */
} Tempo;

static Tempo tmp[SLOTS];

static void tempo_free(Tempo *t)
{
	if (t->tempo)
		del_aubio_tempo(t->tempo);
	if (t->in)
		del_fvec(t->in);
	if (t->beat)
		del_fvec(t->beat);
	memset(t, 0, sizeof(*t));
}

static void tempo_open(Tempo *t, float interval)
{
	tempo_free(t);
	t->tempo = new_aubio_tempo("default", 2 * HOP, HOP, FX_RATE);
	t->in = new_fvec(HOP);
	t->beat = new_fvec(1);
	t->interval = interval;
}

JNIEXPORT void FN(VTempoDetector, initNative)(JNIEnv *env, jobject o, jint h, jfloat interval)
{
	if (OK(h))
		tempo_open(&tmp[h], interval);
}

JNIEXPORT void FN(VTempoDetector, resetNative)(JNIEnv *env, jobject o, jint h)
{
	if (OK(h) && tmp[h].tempo)
		tempo_open(&tmp[h], tmp[h].interval);
}

/* Takes interleaved stereo, analyses its mono mix. */
JNIEXPORT jfloat FN(VTempoDetector, processSamplesNative)(JNIEnv *env, jobject o, jint h, jfloatArray input)
{
	if (!OK(h) || !tmp[h].tempo || !input)
		return 0;
	Tempo *t = &tmp[h];
	int n = (*env)->GetArrayLength(env, input);
	jfloat *s = (*env)->GetFloatArrayElements(env, input, NULL);
	for (int i = 0; i + 1 < n; i += 2) {
		t->in->data[t->fill++] = 0.5f * (s[i] + s[i + 1]);
		if (t->fill == HOP) {
			aubio_tempo_do(t->tempo, t->in, t->beat);
			t->fill = 0;
		}
		if (++t->since >= t->interval * FX_RATE) {
			t->bpm = aubio_tempo_get_bpm(t->tempo);
			t->since = 0;
		}
	}
	(*env)->ReleaseFloatArrayElements(env, input, s, JNI_ABORT);
	return t->bpm;
}

JNIEXPORT jfloat FN(VTempoDetector, getTempoLastEffortNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) && tmp[h].tempo ? aubio_tempo_get_bpm(tmp[h].tempo) : 0;
}

/* ---------------------------------------------------------------- TagEditor */

typedef struct {
	char *title, *artist, *album, *genre, *composer, *bpm;
	int year, track, duration;
} Tags;

static Tags tags[SLOTS];

static void tags_clear(Tags *t)
{
	av_free(t->title);
	av_free(t->artist);
	av_free(t->album);
	av_free(t->genre);
	av_free(t->composer);
	av_free(t->bpm);
	memset(t, 0, sizeof(*t));
}

/* The first non-empty value under one of the keys, in the file's tags, then the audio stream's; NULL if none. */
static const char *tag(AVFormatContext *f, AVDictionary *stream, const char *const *keys)
{
	for (int d = 0; d < 2; d++)
		for (int k = 0; keys[k]; k++) {
			AVDictionaryEntry *e = av_dict_get(d ? stream : f->metadata, keys[k], NULL, 0);
			if (e && e->value[0])
				return e->value;
		}
	return NULL;
}

static char *tag_dup(AVFormatContext *f, AVDictionary *s, const char *const *keys)
{
	const char *v = tag(f, s, keys);
	return v ? av_strdup(v) : NULL;
}

JNIEXPORT jint FN(TagEditor, initNative)(JNIEnv *env, jobject o, jint h, jstring path)
{
	if (!OK(h))
		return 0;
	Tags *t = &tags[h];
	tags_clear(t);
	if (!path)
		return 0;
	AVFormatContext *f = NULL;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int r = avformat_open_input(&f, p, NULL, NULL);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (r < 0)
		return 0;
	if (avformat_find_stream_info(f, NULL) < 0 || (r = av_find_best_stream(f, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0)) < 0) {
		avformat_close_input(&f);
		return 0;
	}
	AVDictionary *s = f->streams[r]->metadata;
	t->title = tag_dup(f, s, (const char *const[]) { "title", NULL });
	t->artist = tag_dup(f, s, (const char *const[]) { "artist", "album_artist", NULL });
	t->album = tag_dup(f, s, (const char *const[]) { "album", NULL });
	t->genre = tag_dup(f, s, (const char *const[]) { "genre", NULL });
	t->composer = tag_dup(f, s, (const char *const[]) { "composer", NULL });
	t->bpm = tag_dup(f, s, (const char *const[]) { "TBPM", "BPM", "tmpo", NULL });
	const char *v = tag(f, s, (const char *const[]) { "date", "year", "TYER", "TDRC", NULL });
	t->year = v ? atoi(v) : 0;
	v = tag(f, s, (const char *const[]) { "track", NULL });
	t->track = v ? atoi(v) : 0;
	t->duration = f->duration == AV_NOPTS_VALUE ? 0 : (int) (f->duration / 1000);
	avformat_close_input(&f);
	return 1;
}

JNIEXPORT jstring FN(TagEditor, getTitleNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].title) : NULL;
}

JNIEXPORT jstring FN(TagEditor, getArtistNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].artist) : NULL;
}

JNIEXPORT jstring FN(TagEditor, getAlbumNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].album) : NULL;
}

JNIEXPORT jstring FN(TagEditor, getGenreNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].genre) : NULL;
}

JNIEXPORT jstring FN(TagEditor, getComposerNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].composer) : NULL;
}

JNIEXPORT jstring FN(TagEditor, getBpmNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? new_string(env, tags[h].bpm) : NULL;
}

JNIEXPORT jint FN(TagEditor, getYearNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? tags[h].year : 0;
}

JNIEXPORT jint FN(TagEditor, getTrackNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? tags[h].track : 0;
}

JNIEXPORT jint FN(TagEditor, getDurationNative)(JNIEnv *env, jobject o, jint h)
{
	return OK(h) ? tags[h].duration : 0;
}
