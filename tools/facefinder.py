#!/usr/bin/env python3
# Writes src/main/assets/facefinder: a small hand-built cascade in the pico format that
# com.pellaro.utils.support.face.FaceDetector reads (see the README, "Face detection").
# Each tree is one test "the light point is brighter than the dark point", with points given
# in the detection window's units (-128..127 = -1/2..1/2 of its size, row first): the cascade
# finds two dark eyes and a dark mouth on a light face. Run from the project root.
import struct

EYE_L, EYE_R, MOUTH = (-38, -44), (-38, 44), (56, 0)
TREES = [  # (light point, dark point)
	((13, -44), EYE_L),   # cheek below the left eye
	((13, 44), EYE_R),    # cheek below the right eye
	((-38, 0), EYE_L),    # between the eyes
	((-38, 0), EYE_R),
	((-82, -44), EYE_L),  # forehead above the left eye
	((-82, 44), EYE_R),   # forehead above the right eye
	((18, 0), MOUTH),     # above the mouth
	((92, 0), MOUTH),     # chin
]

with open("src/main/assets/facefinder", "wb") as out:
	out.write(bytes(8))                     # version and training data in pico's files; skipped
	out.write(struct.pack("<ii", 1, len(TREES)))  # tdepth, ntrees
	for t, (light, dark) in enumerate(TREES):
		out.write(struct.pack("<4b", light[0], light[1], dark[0], dark[1]))
		# leaf 0: light > dark (a face), leaf 1: light <= dark; a failed test drops the sum to the threshold
		out.write(struct.pack("<3f", 1.0, -1.0, t - 1.0))
