CREATE TABLE records (code INTEGER PRIMARY KEY, title TEXT, type INTEGER DEFAULT 0, html TEXT);
CREATE VIRTUAL TABLE docs USING fts4(body, title, wordcount, notindexed=wordcount);
CREATE TABLE idx (id INTEGER PRIMARY KEY, num INTEGER, parent INTEGER, pos INTEGER, name TEXT, code INTEGER, page INTEGER);
CREATE TABLE sections (code INTEGER, num INTEGER, level INTEGER, title TEXT);
CREATE TABLE crosslinks (code INTEGER, catcode INTEGER, target INTEGER, title TEXT);

INSERT INTO records VALUES (1401, 'Amiodarone', 0, '<html><body><h1>Amiodarone</h1><a name="page1"></a><h2>Uses</h2><p>Amiodarone treats ventricular arrhythmias and atrial fibrillation.</p><a name="page2"></a><h2>Adverse effects</h2><p>Thyroid, lung and liver toxicity.</p></body></html>');
INSERT INTO docs (docid, title, wordcount, body) VALUES (1401, 'Amiodarone', 12, 'Amiodarone treats ventricular arrhythmias and atrial fibrillation. Thyroid, lung and liver toxicity.');
INSERT INTO records VALUES (1402, 'Metoprolol', 0, '<html><body><h1>Metoprolol</h1><a name="page1"></a><h2>Uses</h2><p>Metoprolol is a beta blocker for hypertension, angina and rate control in atrial fibrillation.</p></body></html>');
INSERT INTO docs (docid, title, wordcount, body) VALUES (1402, 'Metoprolol', 14, 'Metoprolol is a beta blocker for hypertension, angina and rate control in atrial fibrillation.');
INSERT INTO records VALUES (1403, 'Amoxicillin', 0, '<html><body><h1>Amoxicillin</h1><a name="page1"></a><h2>Uses</h2><p>Amoxicillin is a penicillin antibiotic for pneumonia and otitis media.</p></body></html>');
INSERT INTO docs (docid, title, wordcount, body) VALUES (1403, 'Amoxicillin', 10, 'Amoxicillin is a penicillin antibiotic for pneumonia and otitis media.');
INSERT INTO idx VALUES (1, 0, -1, 0, 'Amiodarone', 1401, 0);
INSERT INTO idx VALUES (2, 0, -1, 1, 'Amoxicillin', 1403, 0);
INSERT INTO idx VALUES (3, 0, -1, 2, 'Metoprolol', 1402, 0);
INSERT INTO sections VALUES (1401, 1, 0, 'Uses');
INSERT INTO sections VALUES (1401, 2, 0, 'Adverse effects');
INSERT INTO sections VALUES (1402, 1, 0, 'Uses');
INSERT INTO sections VALUES (1403, 1, 0, 'Uses');
