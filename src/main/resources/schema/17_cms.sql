-- CMS: categories, contents, their journal and documents, document statistics; surveys, answers and dangers
-- (the survey tables are read by column position: keep their column order)
CREATE TABLE cms_categories (id INTEGER, titre VARCHAR, commentaire VARCHAR, auteur VARCHAR, login VARCHAR,
  datedebut TIMESTAMP, datefin TIMESTAMP, affichebarrenotification BOOLEAN, icone VARCHAR, affichemenu BOOLEAN,
  menu VARCHAR, typecategorie INTEGER);
CREATE TABLE cms (id INTEGER, titre VARCHAR, soustitre VARCHAR, categoryid INTEGER, commentaire VARCHAR,
  auteur VARCHAR, pieddepage VARCHAR, contenupieddepage VARCHAR, lien VARCHAR, autorisations VARCHAR, statut INTEGER,
  datemaj TIMESTAMP, ordre INTEGER, levelcontent INTEGER, datedebut TIMESTAMP, datefin TIMESTAMP, loginmaj VARCHAR,
  x REAL, y REAL, dateacquittement TIMESTAMP, loginacquittement VARCHAR);
CREATE TABLE cms_journal (id INTEGER, noversion INTEGER, statut INTEGER, loginmaj VARCHAR, datemaj TIMESTAMP);
CREATE TABLE cms_documents (id INTEGER, nodocument INTEGER, nom VARCHAR, chemindocument VARCHAR, loginmaj VARCHAR,
  datemaj TIMESTAMP, tokendocument VARCHAR);
CREATE TABLE statistiques_documents (id INTEGER, login VARCHAR, datestat TIMESTAMP, module VARCHAR,
  identifiant VARCHAR, document VARCHAR);
CREATE TABLE enquetes_definitions (idenquete BIGINT, dateenquete TIMESTAMP, datedebut TIMESTAMP, datefin TIMESTAMP,
  codepays BIGINT, datemaj TIMESTAMP, loginmaj VARCHAR, description VARCHAR, statutenquete BIGINT);
CREATE TABLE enquetes_paragraphes (idenquete BIGINT, idparagraphe BIGINT, description VARCHAR, ordre INTEGER);
CREATE TABLE enquetes_paragraphes_installations (idenquete BIGINT, idparagraphe BIGINT, typeinstallation BIGINT);
CREATE TABLE enquetes_questions (idenquete BIGINT, idparagraphe BIGINT, idquestion BIGINT, description VARCHAR,
  typequestion BIGINT, obligatoire BOOLEAN, ordre INTEGER, champsandre VARCHAR, saisiecommentaire BOOLEAN);
CREATE TABLE enquetes_questions_installations (idenquete BIGINT, idquestion BIGINT, typeinstallation BIGINT);
CREATE TABLE enquetes_questions_valeurs (idenquete BIGINT, idquestion BIGINT, idreponse BIGINT, description VARCHAR);
CREATE TABLE enquetes_reponses (codedestinataire BIGINT, typedestinataire BIGINT, idquestion BIGINT,
  reponselong BIGINT, reponsedate TIMESTAMP, reponsetext VARCHAR, reponsechoixmultiple VARCHAR, idenquete BIGINT,
  reponseboolean BOOLEAN, idparagraphe BIGINT, codevisite BIGINT, codecampagne BIGINT);
CREATE TABLE enquetes_reponses_doc (idenquete BIGINT, codeinstallation BIGINT, idquestionlie BIGINT,
  nomdocument VARCHAR, description VARCHAR, codevisite BIGINT, codecampagne BIGINT);
CREATE TABLE pgsse_dangers (iddanger BIGINT, idenquete BIGINT, typesite BIGINT, codesite BIGINT, typelexique VARCHAR,
  situationdangereuse BIGINT, commentaire VARCHAR, codevisite BIGINT, codecampagne BIGINT, idquestionlie BIGINT,
  idparagraphlie BIGINT, datedefinition TIMESTAMP, dateresolution TIMESTAMP);
CREATE TABLE pgsse_dangers_doc (idenquete BIGINT, typesite BIGINT, codesite BIGINT, iddanger BIGINT,
  nomdocument VARCHAR, description VARCHAR, codevisite BIGINT, codecampagne BIGINT);
