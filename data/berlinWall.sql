-- The data package's database (berlinWall.sqlite in base.zip), as the DAOs read it.
-- location: "latitude,longitude" or NULL (chronicle entries); category: single digits 1-5, comma separated
-- (1 historical, 2 escapes, 3 wall traces, 4 exhibitions and memorials, 5 border crossings).
CREATE TABLE POI (id INTEGER PRIMARY KEY, title TEXT, description TEXT, shortdescription TEXT, category TEXT, location TEXT, language TEXT, priority INTEGER);
CREATE TABLE asset (id INTEGER PRIMARY KEY, poi_id INTEGER, type TEXT, title TEXT, description TEXT, author TEXT, filename TEXT, url TEXT, sorting_index INTEGER, language TEXT);
CREATE TABLE tours (id INTEGER PRIMARY KEY, title TEXT, description TEXT, poi_list TEXT, language TEXT, hidden INTEGER);

INSERT INTO POI VALUES
 (1, 'Brandenburg Gate', 'The gate stood in the border strip from 1961 to 1989 and could be reached from neither side.', 'Symbol of the divided city', '1', '52.516275,13.377704', 'en', 1),
 (2, 'Reichstag building', 'Right beside the wall, on the western side; white crosses nearby remember those who died at the border.', 'Parliament at the wall', '1', '52.518620,13.376187', 'en', 2),
 (3, 'Tunnel 57', 'In October 1964, 57 people escaped through a tunnel dug from a bakery in the west to a backyard in the east.', 'The largest tunnel escape', '2', '52.538140,13.398740', 'en', 3),
 (4, 'Conrad Schumann''s jump', 'On 15 August 1961 a young border guard jumped over the barbed wire at Bernauer Strasse.', 'Escape of a border guard', '2,1', '52.537500,13.397500', 'en', 4),
 (5, 'East Side Gallery', 'The longest remaining section of the wall, painted by artists from many countries in 1990.', 'Painted wall on the Spree', '3,4', '52.505000,13.439700', 'en', 5),
 (6, 'Wall remains at Niederkirchnerstrasse', 'A remaining section of the border wall beside the Topography of Terror.', 'Original wall segments', '3', '52.507100,13.383500', 'en', 6),
 (7, 'Berlin Wall Memorial', 'The memorial at Bernauer Strasse keeps a section of the border strip with its watchtower.', 'Memorial and documentation centre', '4', '52.535100,13.390200', 'en', 7),
 (8, 'Chapel of Reconciliation', 'Built on the site of the Church of Reconciliation, which stood in the border strip and was blown up in 1985.', 'Memorial chapel', '4,1', '52.536800,13.395000', 'en', 8),
 (9, 'Checkpoint Charlie', 'The crossing point for foreigners and diplomats in Friedrichstrasse, scene of the tank stand-off in 1961.', 'Allied crossing point', '5', '52.507500,13.390400', 'en', 9),
 (10, 'Bornholmer Strasse', 'On 9 November 1989 this was the first crossing where the barriers were opened.', 'Where the wall opened first', '5,1', '52.554800,13.398300', 'en', 10),
 (11, '13 August 1961', 'In the night of 12 to 13 August 1961 the border to West Berlin was closed with barbed wire.', 'The border is closed', '1', NULL, 'en', 1),
 (12, '9 November 1989', 'After a press conference, crowds gathered at the crossings until the guards opened the barriers.', 'The fall of the wall', '1', NULL, 'en', 2),
 (13, '3 October 1990', 'With the reunification of Germany the border finally ceased to exist.', 'Reunification', '1', NULL, 'en', 3),
 (101, 'Brandenburger Tor', 'Das Tor stand von 1961 bis 1989 im Grenzstreifen und war von keiner Seite erreichbar.', 'Symbol der geteilten Stadt', '1', '52.516275,13.377704', 'de', 1),
 (103, 'Tunnel 57', 'Im Oktober 1964 flohen 57 Menschen durch einen Tunnel von einer Bäckerei im Westen in einen Hinterhof im Osten.', 'Die größte Tunnelflucht', '2', '52.538140,13.398740', 'de', 3),
 (105, 'East Side Gallery', 'Der längste erhaltene Abschnitt der Mauer, 1990 von Künstlern aus vielen Ländern bemalt.', 'Bemalte Mauer an der Spree', '3,4', '52.505000,13.439700', 'de', 5),
 (107, 'Gedenkstätte Berliner Mauer', 'Die Gedenkstätte an der Bernauer Straße bewahrt einen Abschnitt des Grenzstreifens mit Wachturm.', 'Gedenkstätte und Dokumentationszentrum', '4', '52.535100,13.390200', 'de', 7),
 (109, 'Checkpoint Charlie', 'Der Übergang für Ausländer und Diplomaten in der Friedrichstraße.', 'Alliierter Grenzübergang', '5', '52.507500,13.390400', 'de', 9),
 (111, '13. August 1961', 'In der Nacht zum 13. August 1961 wurde die Grenze nach West-Berlin mit Stacheldraht geschlossen.', 'Die Grenze wird geschlossen', '1', NULL, 'de', 1),
 (112, '9. November 1989', 'Nach einer Pressekonferenz drängten sich Menschen an den Übergängen, bis die Schlagbäume geöffnet wurden.', 'Der Fall der Mauer', '1', NULL, 'de', 2);

INSERT INTO asset VALUES
 (1, 1, 'photo', 'The gate in 1961', NULL, 'Photo archive', 'photo_1.png', NULL, 1, 'en'),
 (2, 1, 'photo', 'The gate in 1989', NULL, 'Photo archive', 'photo_2.png', NULL, 2, 'en'),
 (3, 1, 'photo', 'The gate today', NULL, 'Photo archive', 'photo_3.png', NULL, 3, 'en'),
 (4, 1, 'text', 'History of the gate', 'Built in 1791, the gate became the symbol of the divided city when the wall cut it off in 1961. On 22 December 1989 it was opened again.', 'Chronicle editors', NULL, NULL, 4, 'en'),
 (5, 1, 'audio', 'Eyewitness report', NULL, 'Radio archive', 'gate.mp3', 'https://www.chronik-der-mauer.de/system/files/audio/gate.mp3', 5, 'en'),
 (6, 1, 'video', 'Film of the opening', NULL, 'Film archive', 'gate.m3u8', 'https://www.chronik-der-mauer.de/system/files/video/gate.m3u8', 6, 'en'),
 (7, 1, 'url', 'The gate in the encyclopedia', NULL, NULL, NULL, 'https://en.wikipedia.org/wiki/Brandenburg_Gate', 7, 'en'),
 (8, 1, 'pdf', 'Plan of the border strip', NULL, 'Archive', NULL, 'https://www.chronik-der-mauer.de/plan.pdf', 8, 'en'),
 (9, 1, 'ubahn', 'Brandenburger Tor', NULL, NULL, NULL, NULL, 9, 'en'),
 (10, 1, 'bus', 'Unter den Linden', NULL, NULL, NULL, NULL, 10, 'en'),
 (11, 3, 'photo', 'The tunnel entrance', NULL, 'Photo archive', 'photo_4.png', NULL, 1, 'en'),
 (12, 3, 'text', 'The escape', 'The tunnel was 145 metres long and ran twelve metres below the street.', 'Chronicle editors', NULL, NULL, 2, 'en'),
 (13, 9, 'photo', 'The checkpoint in 1961', NULL, 'Photo archive', 'photo_5.png', NULL, 1, 'en'),
 (14, 9, 'sbahn', 'Friedrichstrasse', NULL, NULL, NULL, NULL, 2, 'en'),
 (15, 11, 'text', 'The night of 13 August', 'Soldiers and workers' || ' closed the streets with barbed wire and tore up the pavements.', 'Chronicle editors', NULL, NULL, 1, 'en'),
 (101, 101, 'photo', 'Das Tor 1961', NULL, 'Bildarchiv', 'photo_1.png', NULL, 1, 'de'),
 (102, 101, 'text', 'Geschichte des Tores', 'Das 1791 erbaute Tor wurde 1961 zum Symbol der geteilten Stadt.', 'Redaktion', NULL, NULL, 2, 'de');

INSERT INTO tours VALUES
 (1, 'Along Bernauer Strasse', 'From the memorial to the chapel and the tunnel.', '7,8,3,4', 'en', 0),
 (2, 'In the city centre', 'From the Reichstag to the gate and Checkpoint Charlie.', '2,1,6,9', 'en', 0),
 (3, 'All places', 'Every place with a location.', '1,2,3,4,5,6,7,8,9,10', 'en', 1),
 (101, 'Bernauer Straße', 'Von der Gedenkstätte zum Tunnel.', '107,103', 'de', 0),
 (102, 'In der Innenstadt', 'Vom Tor zum Checkpoint Charlie.', '101,109', 'de', 0),
 (103, 'Alle Orte', 'Jeder Ort mit Lage.', '101,103,105,107,109', 'de', 1);
