-- Added by the test update package (version 2): a place that the shipped package lacks.
INSERT INTO POI VALUES (14, 'Glienicke Bridge', 'The bridge on the border to Potsdam where agents were exchanged.', 'Bridge of spies', '5', '52.413500,13.090300', 'en', 11);
