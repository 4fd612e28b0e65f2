-- Installations: link tables (STEP, access, borehole, capture, lifting, pumping, tank...).
-- The DAOs read them with SELECT * and positional parsers: the column order is the parsers' order.
CREATE TABLE inst_step_installations (
  codeinstallation BIGINT, codeindustrie BIGINT, datedebut TIMESTAMP, datefin TIMESTAMP, commentaires VARCHAR
);
CREATE TABLE inst_step_communes (codeinstallation BIGINT, codecommune VARCHAR);
CREATE TABLE inst_step_gc (codeinstallation BIGINT, volumebassintampon DOUBLE PRECISION, presencebassintampon BOOLEAN);
CREATE TABLE inst_step_bassins (
  codeinstallation BIGINT, idbassin BIGINT, identifiantbassin VARCHAR, nombassin VARCHAR, dateraccordement TIMESTAMP
);
CREATE TABLE inst_step_bassins_etablissements (idbassin BIGINT, codeinstallation BIGINT, codestep BIGINT);
CREATE TABLE inst_step_equipements (codeinstallation BIGINT, mesurevolumeentree BIGINT, mesurevolumesortie BIGINT);
CREATE TABLE inst_acces_ouvrage (
  codeinstallation BIGINT, accesverrouille BOOLEAN, clesdifferentesacces BOOLEAN, typeverrouillage BIGINT,
  commentairemode VARCHAR, marquefermeture VARCHAR, modelefermeture VARCHAR
);
CREATE TABLE inst_acces_site (
  codeinstallation BIGINT, sitecloture BOOLEAN, typecloture BIGINT, hauteurcloture REAL, etatcloture BIGINT,
  portail BOOLEAN, typeportail BIGINT, etatportail BIGINT, boiteacles BOOLEAN, typecles BIGINT, etatboite BIGINT,
  panneaurestrictionacces BOOLEAN, etatpanneau BIGINT, typeaccess BIGINT, marquefermeture VARCHAR, modelefermeture VARCHAR
);
CREATE TABLE inst_securite_autre (codeinstallation BIGINT, protection BIGINT, natureprotection BIGINT, nbprotection INTEGER);
CREATE TABLE forages_gc (
  codeinstallation BIGINT, cotebride DOUBLE PRECISION, coterepere DOUBLE PRECISION, margelleprotection BOOLEAN,
  capotage BIGINT, teteetanche BOOLEAN, profondeurforage DOUBLE PRECISION, diametreinternetubage DOUBLE PRECISION,
  epaisseurtubage DOUBLE PRECISION, naturetubage BIGINT, profondeurtubage DOUBLE PRECISION, ouvragecrepine BOOLEAN,
  profondeurpompe DOUBLE PRECISION, profondeursonde DOUBLE PRECISION, cotetn DOUBLE PRECISION, derniereinspection TIMESTAMP
);
CREATE TABLE forages_equipements (
  codeinstallation BIGINT, nbpompes INTEGER, debitnominal DOUBLE PRECISION, hmt DOUBLE PRECISION, typepompe BIGINT,
  profondeurcrepine DOUBLE PRECISION, diametreexterieurcolonneexhaure DOUBLE PRECISION, typecolonneexhaure BIGINT,
  naturecolonneexhaure BIGINT, typedetectionniveau BIGINT, profondeursonde DOUBLE PRECISION
);
CREATE TABLE forages_gestion (
  codeinstallation BIGINT, programmesurveillanceprpde BOOLEAN, reductiondebitetiage DOUBLE PRECISION,
  dateavishydro TIMESTAMP, dateaviscoderst TIMESTAMP, datearretedup TIMESTAMP, avancementprocedure BIGINT,
  suiviprescriptiondup BOOLEAN, necessiterevisiondup BOOLEAN, vulnerabilite BIGINT
);
CREATE TABLE inst_batiments (
  codeinstallation BIGINT, indicebatiment INTEGER, typebatiment BIGINT, surfacebatiment DOUBLE PRECISION, commentaires VARCHAR
);
CREATE TABLE inst_prise_eau_sup_gc (
  codeinstallation BIGINT, profondeurforage DOUBLE PRECISION, diametreinternetubage DOUBLE PRECISION,
  epaisseurtubage DOUBLE PRECISION, naturetubage BIGINT, profondeurtubage DOUBLE PRECISION, ouvragecrepine BOOLEAN,
  profondeurpompe DOUBLE PRECISION, profondeursonde DOUBLE PRECISION, cotetn DOUBLE PRECISION, cotebride DOUBLE PRECISION,
  coterepere DOUBLE PRECISION, margelle BOOLEAN, capotage BIGINT, teteetanche BOOLEAN, derniereinspection TIMESTAMP
);
CREATE TABLE inst_prise_eau_sup_equipements (
  codeinstallation BIGINT, nbpompes INTEGER, debitnominal DOUBLE PRECISION, hmt DOUBLE PRECISION, typepompe BIGINT,
  profondeurcrepine DOUBLE PRECISION, diametreexterieurcolonneexhaure DOUBLE PRECISION, typecolonneexhaure BIGINT,
  naturecolonneexhaure BIGINT, typedetectionniveau BIGINT, profondeursonde DOUBLE PRECISION
);
CREATE TABLE inst_electricite_com (
  codeinstallation BIGINT, hastelegestion BOOLEAN, descriptiontelegestion VARCHAR, hassupervision BOOLEAN,
  descriptionsupervision VARCHAR, modecommunication BIGINT, transformateur BIGINT, dispositifsecours BIGINT,
  fonctionnementnormalsecours BOOLEAN, fonctionnementdegradesecours BOOLEAN, installationarmoire BOOLEAN,
  emplacementdispogroupe BOOLEAN, longueurcable REAL, demarreur BOOLEAN, variateur BOOLEAN
);
CREATE TABLE inst_equipements_detail (
  codeinstallation BIGINT, indiceequipement INTEGER, codeequipement INTEGER, nomequipement VARCHAR,
  dateinstallation TIMESTAMP, dateretrait TIMESTAMP, commentaires VARCHAR, datemaj TIMESTAMP, loginmaj VARCHAR, codeetat BOOLEAN
);
CREATE TABLE inst_acces_site_intervenants (codeinstallation BIGINT, codeintervenant BIGINT);
CREATE TABLE inst_poste_relevage_gc (
  codeinstallation BIGINT, naturecuve BIGINT, revetementantiacide BOOLEAN, cotealtidessusposte DOUBLE PRECISION,
  coteentreefileau DOUBLE PRECISION, cotefondcuve DOUBLE PRECISION, profondeur DOUBLE PRECISION, tropplein BOOLEAN,
  cotetropplein DOUBLE PRECISION, bassintampon BOOLEAN, volumebassintampon DOUBLE PRECISION
);
CREATE TABLE inst_poste_relevage_equipements (
  codeinstallation BIGINT, nbpompes INTEGER, debitnominal DOUBLE PRECISION, hmt DOUBLE PRECISION, typedetectionniveau BIGINT
);
CREATE TABLE inst_preventions (codeinstallation BIGINT, systemeprevention BIGINT);
CREATE TABLE inst_securite (
  codeinstallation BIGINT, protection BIGINT, typeprotection BIGINT, deconnexion BIGINT, modedeverrouillage BIGINT,
  emplacement BIGINT, commentaires VARCHAR
);
CREATE TABLE inst_st_pompage_aep_equipements (
  codeinstallation BIGINT, numgroupe INTEGER, nomgroupe VARCHAR, debitnominal DOUBLE PRECISION, hmt DOUBLE PRECISION, nbpompes INTEGER
);
CREATE TABLE inst_st_pompage_aep_equipements_divers (
  codeinstallation BIGINT, turbidimetre BOOLEAN, analyseurresiduelchlore BOOLEAN, mesuredebitmetrique BIGINT
);
CREATE TABLE inst_securite_personnel (codeinstallation BIGINT, codeprotection BIGINT, integre BOOLEAN, commentaires VARCHAR);
CREATE TABLE inst_reservoir_gc (
  codeinstallation BIGINT, typereservoir BIGINT, nbcuves INTEGER, naturecuve BIGINT, revetementcuve BIGINT,
  volumeutile DOUBLE PRECISION, volumeincendie DOUBLE PRECISION, cotealtitn DOUBLE PRECISION, cotealtiradier DOUBLE PRECISION,
  hauteurtour DOUBLE PRECISION, dispositifremplissage BIGINT, moderemplissage BIGINT, typeremplissage BIGINT,
  debitreprise DOUBLE PRECISION, typestockage BIGINT, cotetropplein DOUBLE PRECISION, surface DOUBLE PRECISION
);
CREATE TABLE inst_reservoir_equipements (codeinstallation BIGINT, typedetectionniveau BIGINT, mesuredebitmetrique BIGINT);
CREATE TABLE inst_reservoir_radio (
  codeinstallation BIGINT, equipement VARCHAR, etatfixations BOOLEAN, etatetancheite BOOLEAN, etatpassagegaine BOOLEAN,
  etatimplantation BOOLEAN, commentaires VARCHAR
);
CREATE TABLE inst_reservoir_securite (
  codeinstallation BIGINT, typesecurite BIGINT, presence BOOLEAN, datederniercontrole TIMESTAMP, commentaires VARCHAR,
  codeetatequipement BIGINT
);
CREATE TABLE inst_reservoir_zones (codeinstallation BIGINT, typezone BIGINT, codeetat BIGINT, commentaires VARCHAR);
